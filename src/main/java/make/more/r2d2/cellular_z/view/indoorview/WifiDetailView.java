/*
 * Fills a Wi-Fi detail panel from a WifiInfo snapshot. The access point view shows the vendor
 * looked up from the BSSID, then the gateway and the BSSID. The spot view shows SSID, signal,
 * speed, frequency and channel, and the device view shows this phone's vendor or brand and its
 * addresses. tv_more gets DNS and netmask. The constructor binds all six fields through
 * WifiDetailViewBinder, so the view passed in must contain every id, or the setters here meet null
 * fields.
 */
package make.more.r2d2.cellular_z.view.indoorview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.WifiTools;
import make.more.r2d2.cellular_z.util.OuiLookup;

public class WifiDetailView {
    @inject.view.bind.api.ViewInject(R.class)
    TextView tv_no_net;
    @inject.view.bind.api.ViewInject(R.class)
    TextView tv_ap;
    @inject.view.bind.api.ViewInject(R.class)
    TextView tv_spot;
    @inject.view.bind.api.ViewInject(R.class)
    TextView tv_device;
    @inject.view.bind.api.ViewInject(R.class)
    TextView tv_more;
    @inject.view.bind.api.ViewInject(R.class)
    LinearLayout layout_net;

    public WifiDetailView(View view) {
        WifiDetailViewBinder binder = new WifiDetailViewBinder();
        binder.bindFrom(this, view);
    }

    public void showWifiInfo(WifiInfo info, Context context) {
        // info itself must be non-null; without a connected record whose rssi exceeds -127, the
        // else branch shows only the no-network text.
        if (info.connected != null && info.connected.rssi > -127) {
            tv_ap.setText(OuiLookup.lookupVendor(context, info.connected.bssid, ""));
            tv_ap.append("\n" + WifiMgrUtil.getGateway());
            tv_ap.append("\n" + info.connected.bssid);
            String dns1 = WifiMgrUtil.getDns1();
            String dns2 = WifiMgrUtil.getDns2();
            // dns2 appears only together with dns1; with no dns1 the text is cleared, so no
            // earlier value stays in front of the appended netmask.
            if (dns1 != null && dns2 != null) {
                tv_more.setText("DNS:" + dns1 + "/" + dns2 + " ");
            } else if (dns1 != null) {
                tv_more.setText("DNS:" + dns1 + " ");
            } else {
                tv_more.setText("");
            }

            if (WifiMgrUtil.getNetmask() != null) {
                tv_more.append(" MASK:" + WifiMgrUtil.getNetmask());
            }
            tv_spot.setText(info.connected.ssid);

            tv_spot.append("\n" + info.connected.rssi + " dbm");
            tv_spot.append("\n" + info.connected.speed + " Mbps");
            tv_spot.append("\n" + info.connected.frequency + " MHz");
            // The channel is derived from the frequency by WifiTools, for example a 2412 MHz
            // reading passed through getChannel.
            tv_spot.append("\n" + context.getString(R.string.channel) +
                    WifiTools.getChannel(info.connected.frequency));

            // Without a device MAC, the brand replaces the vendor lookup and the MAC line is
            // omitted, giving three lines instead of four.
            if (!TextUtils.isEmpty(info.deviceMac)) {
                tv_device.setText(OuiLookup.lookupVendor(context, info.deviceMac, Build.BRAND));
                tv_device.append("\n" + info.deviceIp);
                tv_device.append("\n" + WifiMgrUtil.getIpv6Address());
                tv_device.append("\n" + info.deviceMac);
            } else {
                tv_device.setText(Build.BRAND);
                tv_device.append("\n" + info.deviceIp);
                tv_device.append("\n" + WifiMgrUtil.getIpv6Address());
            }

            tv_no_net.setVisibility(View.GONE);
            layout_net.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.VISIBLE);
        } else {
            tv_no_net.setVisibility(View.VISIBLE);
            layout_net.setVisibility(View.GONE);
            tv_more.setVisibility(View.GONE);
        }
    }
}
