/*
 * Shows the current Wi-Fi picture on one pager page. onCreateView inflates the layout, binds views
 * through FragmentWifiBinder and sets up the table and the chart. onAutoRefresh reads fresh data
 * through WifiMgrUtil, fills the connected-network panel, rebuilds the network table from the SSID
 * groups made by getListArr, and redraws the spectrum chart from the raw scan results via
 * refreshCurves. The click handlers open the cache file manager or the ARP screen, or export data.
 * Exports run at once when the VIP state allows it, and otherwise go through the parent's
 * reward-video helper.
 */
package make.more.r2d2.cellular_z.fragment;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inject.view.annotation.OnClick;
import com.inject.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular.pojo.WifiSpot;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.CacheFileMgrActivity;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.arp.ArpActivity;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.OuiLookup;
import make.more.r2d2.cellular_z.util.WifiTools;
import make.more.r2d2.cellular_z.view.ChartSeries;
import make.more.r2d2.cellular_z.view.CsvFormView;
import make.more.r2d2.cellular_z.view.CurvesView;
import make.more.r2d2.cellular_z.view.KeyValueFormView;
import make.more.r2d2.cellular_z.view.PlotPoint;
import make.more.r2d2.cellular_z.view.indoorview.WifiDetailView;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class FragmentWifi extends ViewPagerFragment {
    /**
     * This is the chart floor; each network is drawn as a triangle that rises from this value to
     * its signal level.
     */
    private final int YMIN = -100;
    WifiDetailView connectedView;
    @ViewInject(R.class)
    KeyValueFormView key_value_base;
    @ViewInject(R.class)
    CsvFormView csv_form_wifi_list;
    @ViewInject(R.class)
    CurvesView curve_view;
    @ViewInject(R.class)
    CheckBox cbox_mac;
    @ViewInject(R.class)
    CheckBox cbox_ap;
    @ViewInject(R.class)
    TextView tv_arp;
    @ViewInject(R.class)
    LinearLayout layout_connected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wifi, container, false);
        // Binding must come before every line below, because they all use the injected fields.
        new FragmentWifiBinder().bind(this, root);

        key_value_base.setColumnWeights(new int[]{1, 2});

        // The number of weights must equal the number of columns onAutoRefresh writes: six with
        // the width column on M and later, five otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            csv_form_wifi_list.setColumnWeights(new int[]{4, 5, 2, 2, 2, 2});
        } else {
            csv_form_wifi_list.setColumnWeights(new int[]{4, 5, 2, 2, 2});
        }

        connectedView = new WifiDetailView(layout_connected);

        WifiTools.initialize();
        curve_view.setMinY(YMIN);
        curve_view.setMinX(2401);
        curve_view.setStokeWidth(2);
        curve_view.setTouchAble(false);

        return root;
    }

    /**
     * Groups spots into lists that share a non-empty SSID, matching against the first element of
     * each list; each spot with an empty SSID gets a list of its own. Each list is then sorted by
     * RSSI, strongest first, and the lists are ordered by their strongest member. Example: A at
     * -60, B at -50 and A at -40 give [[A -40, A -60], [B -50]].
     */
    private List<List<WifiSpot>> getListArr(WifiInfo info) {
        List<List<WifiSpot>> listArr = new ArrayList<>();
        for (WifiSpot spot : info.wifiSpots) {
            boolean has = false;
            for (List<WifiSpot> list : listArr) {
                // Each spot is checked against every existing group, so the cost grows with spots
                // times groups.
                if (!TextUtils.isEmpty(spot.ssid) && list.size() > 0 && spot.ssid.equals(list.get(0).ssid)) {
                    list.add(spot);
                    has = true;
                    break;
                }
            }

            if (!has) {
                List<WifiSpot> delta = new ArrayList<>();
                delta.add(spot);
                listArr.add(delta);
            }
        }

        for (List<WifiSpot> list : listArr)
            Collections.sort(list, (o1, o2) -> o2.rssi - o1.rssi);
        Collections.sort(listArr, (o1, o2) -> o2.get(0).rssi - o1.get(0).rssi);
        return listArr;
    }

    @Override
    public void onAutoRefresh() {
        WifiInfo info = new WifiInfo();
        // The returned object is used, not the one passed in.
        info = WifiMgrUtil.fillWifiInfo(info, getContext());

        connectedView.showWifiInfo(info, getActivity());
        // The ARP button shows only when a connected network reports an RSSI above -127 and the
        // platform is below Q.
        if (info.connected != null && info.connected.rssi > -127 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            tv_arp.setVisibility(View.VISIBLE);
        else
            tv_arp.setVisibility(View.GONE);

        // The table is one flat list read row by row: header cells first, then every row in the
        // same column order, so each row must add exactly as many cells as the header.
        List<String> content = new ArrayList<>();
        content.add(getResources().getString(R.string.SSID));
        if (cbox_mac.isChecked())
            content.add("MAC");
        else
            content.add(getResources().getString(R.string.device));
        content.add(getResources().getString(R.string.RSSI));
        content.add(getResources().getString(R.string.FREQUENCY));
        content.add(getResources().getString(R.string.CHANNEL));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) content.add(getResources().getString(R.string.WIDTH));

        List<List<WifiSpot>> listArr = getListArr(info);
        for (List<WifiSpot> list : listArr) {
            for (int i = 0; i < list.size(); i++) {
                WifiSpot spot = list.get(i);
                // The first spot of a group carries the SSID, or a placeholder when the SSID is
                // hidden; later spots of the same group get a marker instead, so the group reads
                // as one block.
                if (i == 0)
                    content.add(TextUtils.isEmpty(spot.ssid) ? "<HiddenSSID>" : spot.ssid);
                else if (i < list.size() - 1)
                    content.add("⟜");
                else
                    content.add("⟜");
                // The checkbox switches the second column between the raw BSSID and a vendor name
                // looked up from it, with the BSSID itself as the fallback.
                if (cbox_mac.isChecked())
                    content.add(spot.bssid == null ? "-" : spot.bssid);
                else
                    content.add(spot.bssid != null ? OuiLookup.lookupVendor(getContext(), spot.bssid, spot.bssid) : "-");
                content.add(String.valueOf(spot.rssi));
                content.add(String.valueOf(spot.frequency));
                content.add(String.valueOf(WifiTools.getChannel(spot.frequency)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null width becomes empty before the unit text is removed.
                    if (spot.width == null) spot.width = "";
                    content.add(spot.width.replace("MHZ", ""));
                }
                // With the AP box unchecked, only the first and strongest spot of each group is
                // listed.
                if (!cbox_ap.isChecked())
                    break;
            }
        }
        csv_form_wifi_list.setContent(content);

        // The chart is built from the raw scan results, not from the grouped spots.
        if (WifiMgrUtil.scanResults != null) {
            List<ScanResult> scanResults = new ArrayList<>();
            for (ScanResult result : WifiMgrUtil.scanResults) {
                // 80+80 MHz results are drawn as two separate segments
                if (Build.VERSION.SDK_INT >= 30 && result.channelWidth == ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ) {
                    // Each copy keeps the original's width, which getWidth maps to 80, and takes
                    // one of the two centre frequencies.
                    ScanResult sr1 = new ScanResult(result);
                    sr1.frequency = result.centerFreq0;
                    ScanResult sr2 = new ScanResult(result);
                    sr2.frequency = result.centerFreq1;
                    scanResults.add(sr1);
                    scanResults.add(sr2);
                } else
                    scanResults.add(result);
            }
            refreshCurves(scanResults);
        }
    }

    /**
     * Turns the platform width constant into MHz for the base of the triangle; before M the width
     * is not read and 20 is assumed.
     */
    private int getWidth(ScanResult scanResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (scanResult.channelWidth) {
                case ScanResult.CHANNEL_WIDTH_160MHZ:
                    return 160;
                case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                case ScanResult.CHANNEL_WIDTH_80MHZ:
                    return 80;
                case ScanResult.CHANNEL_WIDTH_40MHZ:
                    return 40;
                default:
                    return 20;
            }
        } else {
            return 20;
        }
    }

    private void refreshCurves(List<ScanResult> wifiList) {
        // Offsets are indexed by position after sorting, so the sort below must come first; the
        // gap logic also relies on ascending frequency.
        final int[] arrOffset = new int[wifiList.size()];
        Collections.sort(wifiList, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return lhs.frequency - rhs.frequency;
            }
        });

        // Channels above 3000 MHz are shifted left so empty spectrum between them is collapsed
        SparseArray<String> modifyFreq = new SparseArray<>();
        // maxFreq tracks the right edge of everything placed so far in shifted coordinates,
        // starting at 2472; maxHole is the total leftward shift applied to results above 3000.
        int maxFreq = 2472;
        int maxHole = 0;
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult sr = wifiList.get(i);
            int w = getWidth(sr);
            if (sr.frequency > 3000) {
                final int dw = w / 2;
                // A new gap opens when the shifted left edge would sit more than 25 past maxFreq;
                // the new shift leaves a gap of 30 with an ellipsis label in its middle. Example:
                // with 5180 at width 20 after the low band, 5170 minus 2472 is 2698, over 25, so
                // maxHole is 2668, the label sits at 2487, the centre plots at 2512 and maxFreq
                // becomes 2522. A following 5200 gives 5190 minus 2522 minus 2668, which is 0, so
                // it keeps the same shift and sits at 2532.
                if (sr.frequency - dw - maxFreq - maxHole > 25) {
                    maxHole = sr.frequency - dw - 30 - maxFreq;
                    modifyFreq.append((int) (sr.frequency - dw - 15 - maxHole), "···");
                }
                maxFreq = Math.max(maxFreq, sr.frequency + dw - maxHole);
                arrOffset[i] = maxHole;
            } else if (sr.frequency > maxFreq)
                maxFreq = sr.frequency;
        }

        ArrayList<ChartSeries> seriesList = new ArrayList<>();

        // Labels channels 1, 3 and so on up to 13 at 2407 plus 5 times i, for example channel 1 at
        // 2412 and channel 13 at 2472.
        for (int i = 1; i < 14; i += 2)
            modifyFreq.append(2407 + i * 5, i + "");

        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult scanResult = wifiList.get(i);
            ChartSeries series = new ChartSeries();
            series.setTitle(scanResult.SSID);
            series.setLineType(3);
            // The colour comes from the SSID, so networks with the same name share a colour.
            series.setColor(WifiTools.getSsidColor(scanResult.SSID));

            int w = getWidth(scanResult);
            // Shifted results are drawn at their frequency minus their offset, and each one's
            // channel number is labelled at that shifted centre.
            if (scanResult.frequency > 3000) {
                final float dw = w / 2f;
                series.addPoint(new PlotPoint(scanResult.frequency - arrOffset[i] - dw, YMIN));
                series.addPoint(new PlotPoint(scanResult.frequency - arrOffset[i], scanResult.level));
                series.addPoint(new PlotPoint(scanResult.frequency - arrOffset[i] + dw, YMIN));
                modifyFreq.append(scanResult.frequency - arrOffset[i], WifiTools.getChannel(scanResult.frequency) + "");
            } else {
                final float dw = w / 2f;
                series.addPoint(new PlotPoint(scanResult.frequency - dw, YMIN));
                series.addPoint(new PlotPoint(scanResult.frequency, scanResult.level));
                series.addPoint(new PlotPoint(scanResult.frequency + dw, YMIN));
                // The fixed odd-channel labels stop at 2472, so 2484 gets its own label here.
                if (scanResult.frequency == 2484)
                    modifyFreq.append(scanResult.frequency, WifiTools.getChannel(scanResult.frequency) + "");
            }
            seriesList.add(series);
        }
        curve_view.setBottomLabelArr(modifyFreq);
        curve_view.setLines(seriesList);
    }

    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @OnClick(R.class)
    void tv_cache_file_mgr() {
        Intent intent = new Intent(getActivity(), CacheFileMgrActivity.class);
        startActivity(intent);
    }

    @OnClick(R.class)
    void tv_export() {
        // Takes a fresh snapshot at click time instead of reusing the last refresh.
        WifiInfo info = WifiMgrUtil.fillWifiInfo(new WifiInfo(), getContext());
        if (info.deviceMac != null)
            info.deviceCompany = OuiLookup.lookupVendor(getContext(), info.deviceMac, null);
        if (info.connected != null && info.connected.bssid != null)
            info.connected.company = OuiLookup.lookupVendor(getContext(), info.connected.bssid, null);
        // The spot list is dropped, so the shared text holds only the device and connected-network
        // details.
        info.wifiSpots = null;
        // With vipState 4 and a current VIP, the export runs at once; otherwise it goes to
        // showRewardVideo, which runs it only through a BaseActivity host.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            ExportHelper.shareText(getActivity(), info);
        } else {
            // The fragment may be detached by the time the runnable runs, so the application
            // context replaces a null activity.
            showRewardVideo(() -> ExportHelper.shareText(getActivity() == null ? ApplicationZ.getApplication() : getActivity(), info));
        }
    }

    @OnClick(R.class)
    void tv_arp() {
        Intent intent = new Intent(getContext(), ArpActivity.class);
        getContext().startActivity(intent);
    }

    @OnClick(R.class)
    void tv_export_sat() {
        WifiInfo info = WifiMgrUtil.fillWifiInfo(new WifiInfo(), getContext());
        // A missing or empty scan list ends here with a short toast.
        if (info.wifiSpots == null || info.wifiSpots.size() == 0) {
            Toast.makeText(getActivity(), R.string.NO_DATA, Toast.LENGTH_SHORT).show();
            return;
        }

        // Looks up the vendor for every spot, with an empty string as the fallback.
        for (WifiSpot spot : info.wifiSpots)
            spot.company = OuiLookup.lookupVendor(getContext(), spot.bssid, "");
        List<List<WifiSpot>> listArr = getListArr(info);
        // Spots are rewritten in grouped order, strongest group first, and every member of each
        // group is kept whatever the AP checkbox says.
        info.wifiSpots.clear();
        for (List<WifiSpot> spots : listArr)
            info.wifiSpots.addAll(spots);

        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            ExportHelper.exportWifiSpots(getActivity(), info.wifiSpots);
        } else {
            showRewardVideo(() -> ExportHelper.exportWifiSpots(getActivity() == null ? ApplicationZ.getApplication() : getActivity(), info.wifiSpots));
        }
    }
}
