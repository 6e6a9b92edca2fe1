/*
 * Scans the connected Wi-Fi subnet for LAN devices and shows them as an IP, MAC and device table.
 * A refresh queues one IpProbeTask per subnet address on scanExecutor, then polls once a second
 * until the pool is idle. It then reads the kernel ARP table into lanDevices, queues an
 * NbtNameResolver per device, and redraws every 500 ms while name lookups are still queued.
 * Resolvers write device names into the shared LanDevice objects from pool threads. The polling
 * runnables stop once onDestroy has shut the pool down.
 */
package make.more.r2d2.cellular_z.arp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lib.view.inject.api.OnClick;
import lib.view.inject.api.ViewInject;
import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.BaseActivity;
import make.more.r2d2.cellular_z.util.OuiLookup;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CsvFormView;
import make.more.r2d2.cellular_z.view.indoorview.WifiDetailView;

public class ArpActivity extends BaseActivity {

    /**
     * 64 core threads with an unbounded queue: the pool never grows past 64 threads, and further
     * work waits in the queue.
     */
    ThreadPoolExecutor scanExecutor;
    WifiDetailView indoorPresenter;
    List<LanDevice> lanDevices = new ArrayList<>();

    @ViewInject(R.class)
    LinearLayout layout_connected;

    @ViewInject(R.class)
    CsvFormView csv_form_wifi_list;

    @ViewInject(R.class)
    TextView btn_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arp);
        applyBottomInset(R.id.scroll_view);

        new ArpActivityBinder().bind(this);

        scanExecutor = new ThreadPoolExecutor(64, Integer.MAX_VALUE, 5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // 核心线程也允许空闲超时后自动回收
        scanExecutor.allowCoreThreadTimeOut(true);

        indoorPresenter = new WifiDetailView(layout_connected);

        // Relative widths of the IP, MAC and device columns.
        csv_form_wifi_list.setColumnWeights(new int[]{5, 6, 9});
        csv_form_wifi_list.getKeyPaint().setTextSize(ViewUtils.dpToPx(this, 13.0F));
        csv_form_wifi_list.getValuePaint().setTextSize(ViewUtils.dpToPx(this, 11.0F));

        // A scan starts as soon as the screen opens.
        btn_refresh();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running probes. The pending polls see isShutdown and stop
        // rescheduling.
        scanExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * ip, hardware type, flags and mac come from an ARP row; nbt is filled in later by
     * NbtNameResolver.
     */
    public static class LanDevice {
        String ip;
        String mac;
        String hardware;
        String flag;
        String nbt;
    }

    private void scanSubnet(String ip) {
        if (WifiMgrUtil.wifiInfo == null
                || WifiMgrUtil.dhcpInfo == null) {
            // 无精确 DHCP 信息，回退到 /24 子网扫描
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            ip = ip.substring(0, ip.lastIndexOf(".") + 1);
            for(int i = 0; i < 256; i++) {
                scanExecutor.execute(new IpProbeTask(ip + String.valueOf(i)));
            }
            return;
        }

        int ipInt = WifiMgrUtil.wifiInfo.getIpAddress();
        int maskInt = WifiMgrUtil.dhcpInfo.netmask;
        int base = ipInt & maskInt;
        // 网络地址（初）与广播地址（末），扫描两者之间的全部地址
        int broadcast = ipInt | ~maskInt;

        int[] baseBytes = {(base) & 0xff, (base >> 8) & 0xff, (base >> 16) & 0xff, (base >> 24) & 0xff};
        int[] endBytes = {(broadcast) & 0xff, (broadcast >> 8) & 0xff, (broadcast >> 16) & 0xff, (broadcast >> 24) & 0xff};

        for(int j = baseBytes[2]; j <= endBytes[2]; j++) {
            for(int k = baseBytes[3]; k <= endBytes[3]; k++) {
                scanExecutor.execute(new IpProbeTask(baseBytes[0] + "." + baseBytes[1] + "." + j + "." + k));
            }
        }
    }

    private void prepareScan() {
        WifiInfo wifiInfo = WifiMgrUtil.fillWifiInfo(new WifiInfo(), this);
        this.indoorPresenter.showWifiInfo(wifiInfo, this);
        // No scan while disconnected or when RSSI is -127 or lower; the Wi-Fi panel is still
        // refreshed.
        if (wifiInfo.connected == null
                || wifiInfo.connected.rssi <= -127) {
            return;
        }
        scanSubnet(wifiInfo.deviceIp);
    }

    private void probeNetbiosNames() {
        for (LanDevice lanDevice : lanDevices) {
            this.scanExecutor.execute(new NbtNameResolver(lanDevice));
        }
        // Redraws every 500 ms while any resolver task still waits in the queue. Once the queue is
        // empty it draws once more and shows the end toast.
        this.layout_connected.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanExecutor.isShutdown()) {
                    return;
                }
                if (scanExecutor.getQueue().size() == 0) {
                    showDeviceList(false);
                    Toast.makeText(ArpActivity.this, R.string.arp_scan_end, Toast.LENGTH_SHORT).show();
                } else {
                    layout_connected.postDelayed(this, 500);
                    showDeviceList(false);
                }
            }
        }, 500);
    }

    /**
     * Rebuilds lanDevices from /proc/net/arp. The header row is skipped because it contains "IP".
     * Rows with flag 0x0 and an all-zero MAC are skipped. A row with fewer than four fields throws
     * and is skipped by the inner catch.
     */
    private void readArpTable() {
        this.lanDevices.clear();
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    line = line.trim();
                    if (line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    String[] splitted = line.split("\\s+");
                    // IP address       HW type     Flags       HW address            Mask     Device
                    LanDevice lanDevice = new LanDevice();
                    lanDevice.ip = splitted[0];
                    lanDevice.hardware = splitted[1];
                    lanDevice.flag = splitted[2];
                    lanDevice.mac = splitted[3];
                    if (lanDevice.flag.equals("0x0") && lanDevice.mac.equals("00:00:00:00:00:00")) {
                        continue;
                    }
                    this.lanDevices.add(lanDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            br.close();
            Collections.sort(lanDevices, new Comparator<LanDevice>() {
                @Override
                public int compare(LanDevice rp1, LanDevice rp2) {
                    try {
                        Integer firLevel = Integer.parseInt(rp1.ip.split("\\.")[2]);
                        Integer secLevel = Integer.parseInt(rp2.ip.split("\\.")[2]);

                        Integer firLevel2 = Integer.parseInt(rp1.ip.split("\\.")[3]);
                        Integer secLevel2 = Integer.parseInt(rp2.ip.split("\\.")[3]);
                        return (firLevel * 1000 + firLevel2) - (secLevel * 1000 + secLevel2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a flat cell list, three cells per row, starting with a header row. The third cell is
     * the vendor looked up from the MAC, with any NetBIOS name appended.
     */
    private void showDeviceList(boolean showVendorCount) {
        Map<String, Integer> vendorCount = new HashMap<>();
        List<String> arpTableToShow = new ArrayList<>();
        arpTableToShow.add("IP");
        arpTableToShow.add("MAC");
        arpTableToShow.add(this.getResources().getString(R.string.device));
        for (LanDevice lanDevice : this.lanDevices) {
            arpTableToShow.add(lanDevice.ip);
            arpTableToShow.add(lanDevice.mac);
            String vendor = OuiLookup.lookupVendor(this, lanDevice.mac, "");
            // Vendors are counted only for the ranking call, only with more than 8 devices, and
            // only when a vendor was found.
            if (showVendorCount && lanDevices.size() > 8 && !TextUtils.isEmpty(vendor)) {
                if (vendorCount.containsKey(vendor)) {
                    vendorCount.put(vendor, vendorCount.get(vendor)+1);
                } else {
                    vendorCount.put(vendor, 1);
                }
            }
            if (!TextUtils.isEmpty(lanDevice.nbt)) {
                vendor += " " + lanDevice.nbt;
            }
            arpTableToShow.add(vendor);
        }
        this.csv_form_wifi_list.setVisibility(View.VISIBLE);
        this.csv_form_wifi_list.setContent(arpTableToShow);
        // The ranking toast needs at least three distinct vendors. Entries are sorted by count,
        // highest first, and numbered from 0.
        if (showVendorCount && vendorCount.size() >= 3) {
            List<Map.Entry<String, Integer>> vendorCountList = new ArrayList<>(vendorCount.entrySet());
            Collections.sort(vendorCountList, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> rp1, Map.Entry<String, Integer> rp2) {
                    return rp2.getValue().compareTo(rp1.getValue());
                }
            });
            StringBuffer vendorRank = new StringBuffer(getString(R.string.device_rank));
            for (int i = 0; i < vendorCountList.size(); i++) {
                vendorRank.append("\n" + i + "  ");
                vendorRank.append(vendorCountList.get(i).getKey() + "(" + vendorCountList.get(i).getValue() + ")");
            }
            Toast.makeText(this, vendorRank.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.class)
    public void btn_back() {
        this.finish();
    }

    @OnClick(R.class)
    public void btn_refresh() {
        btn_refresh.setEnabled(false);
        prepareScan();
        Toast.makeText(this, R.string.arp_scan_begin, Toast.LENGTH_SHORT).show();
        // Waits in 1 s polls until no probe is queued or running, then reads ARP once. The button stays
        // disabled until that point.
        layout_connected.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanExecutor.isShutdown()) {
                    return;
                }
                // Unlike the 500 ms name poll, this check also waits until no probe thread is
                // active.
                if (scanExecutor.getQueue().size() == 0 && scanExecutor.getActiveCount() == 0) {
                    // The ARP table must be read before the name lookups, because each resolver
                    // receives a LanDevice from lanDevices.
                    readArpTable();
                    probeNetbiosNames();
                    // Only this call asks for the vendor ranking, so it is shown once per refresh.
                    showDeviceList(true);
                    btn_refresh.setEnabled(true);
                } else {
                    layout_connected.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
}
