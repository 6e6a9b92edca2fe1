/*
 * Keeps a process-wide snapshot of Wi-Fi state in static fields and turns it into the app's model
 * objects. init registers a receiver for scan-result broadcasts, caches the current connection and
 * DHCP info, and starts a scan. Each broadcast refreshes scanResults, wifiInfo and dhcpInfo and
 * schedules a main-thread message two seconds later; that message notifies the listener, starts
 * another scan, and then repeats every four seconds. fillWifiInfo and getConnectedSpot read the
 * cached fields, while the DHCP getters query the manager afresh. release undoes init and turns
 * Wi-Fi off only when enabledByApp is set.
 */
package make.more.r2d2.cellular;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import make.more.r2d2.cellular.pojo.WifiSpot;

public class WifiMgrUtil {
    /**
     * Set only when enableWifi itself switched Wi-Fi on; release reads it to decide whether to
     * switch Wi-Fi back off.
     */
    private static boolean enabledByApp;

    /**
     * Cached snapshots written by init and by the receiver and read by getConnectedSpot and
     * fillWifiInfo; they stay null until init runs.
     */
    public static WifiInfo wifiInfo;
    public static List<ScanResult> scanResults;
    public static DhcpInfo dhcpInfo;

    private static Context context;
    private static WifiManager wifiManager;
    /**
     * Once this holds a non-empty value, getWlanMacAddress returns it without walking the
     * interfaces again.
     */
    private static String macAddress;
    private static WifiReceiver receiver;
    private static RefreshListener refreshListener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread; messages with what 0
     * drive the refresh loop.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // refreshListener must be non-null here; release removes pending messages before it
            // clears the listener.
            refreshListener.refresh(21);
            triggerScan();
            // The handler reschedules itself, so after the first message it fires every 4000 ms
            // until removeMessages(0) runs in the receiver or in release.
            handler.sendEmptyMessageDelayed(0, 4000);
        }
    };

    static void triggerScan() {
        startScan();
    }

    private static void disableWifi() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Uses the caller's context rather than the cached manager, so it works without init. Returns
     * null when Wi-Fi is off, when there is no connection info, or when the address is 0, meaning
     * none is assigned.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                if (wifiInfo.getIpAddress() != 0) {
                    return intToIp(wifiInfo.getIpAddress());
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getWlanMacAddress() {
        // An empty cache means a failed lookup is retried on the next call.
        if (TextUtils.isEmpty(macAddress)) {
            try {
                Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
                while (it.hasMoreElements()) {
                    NetworkInterface nif = it.nextElement();
                    if (nif != null && nif.getName() != null && nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] mac = nif.getHardwareAddress();
                        if (mac == null || mac.length <= 0) continue;
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            // %02X prints a negative byte as its unsigned value, so the byte -16
                            // becomes "F0:".
                            sb.append(String.format("%02X:", b));
                        }
                        if (sb.length() > 0) {
                            // Drops the trailing colon, so six bytes give a 17-character string.
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        // If more than one interface matches, the last match is kept.
                        macAddress = sb.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    @Deprecated
    public static String getMacAddress2(Context context) {
        try {
            WifiManager wifi = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never returns null: when wifiInfo is null, the spot keeps its default field values.
     */
    public static WifiSpot getConnectedSpot() {
        WifiSpot spot = new WifiSpot();
        if (wifiInfo != null) {
            spot.ssid = wifiInfo.getSSID();
            spot.bssid = wifiInfo.getBSSID();
            spot.rssi = wifiInfo.getRssi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                spot.frequency = wifiInfo.getFrequency();
            } else {
                // Below Lollipop, the frequency is read through ReflectionUtil using the two
                // candidate field names; spot.frequency keeps its default when that yields null.
                Number frequency = ReflectionUtil.getField(wifiInfo, "mFrequency",
                        "frequency");
                if (frequency != null) {
                    spot.frequency = (Integer) frequency;
                }
            }
            spot.speed = wifiInfo.getLinkSpeed();
        }
        return spot;
    }

    /**
     * The DHCP getters each fetch fresh DhcpInfo from the manager set by init, not from the cached
     * dhcpInfo field. They return null before init, after release, or when the field is 0.
     */
    public static String getServerAddress() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.serverAddress != 0) {
                    return intToIp(dhcpInfo.serverAddress);
                }
            }
        }
        return null;
    }

    public static String getDns1() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.dns1 != 0) {
                    return intToIp(dhcpInfo.dns1);
                }
            }
        }
        return null;
    }

    public static String getDns2() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.dns2 != 0) {
                    return intToIp(dhcpInfo.dns2);
                }
            }
        }
        return null;
    }

    public static String getGateway() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.gateway != 0) {
                    return intToIp(dhcpInfo.gateway);
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 when the manager or DHCP info is missing, or when the lease is not positive.
     */
    public static int getLeaseDuration() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.leaseDuration > 0) {
                    return dhcpInfo.leaseDuration;
                }
            }
        }
        return -1;
    }

    public static String getNetmask() {
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.netmask != 0) {
                    return intToIp(dhcpInfo.netmask);
                }
            }
        }
        return null;
    }

    /**
     * The lowest byte is the first octet, so 0x0101A8C0 yields 192.168.1.1. The mask after each
     * shift keeps octets of 128 or more from turning negative through sign extension.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    /**
     * Returns the first IPv6 address found on wlan0 with any scope suffix removed. It returns an
     * empty string, not null, when there is none or on error.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getIpv6Address() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if (nif != null && nif.getName() != null && nif.getName().equalsIgnoreCase("wlan0")) {
                    for (InterfaceAddress interfaceAddress : nif.getInterfaceAddresses()) {
                        if (interfaceAddress.getAddress() instanceof Inet6Address) {
                            String ip = ((Inet6Address) interfaceAddress.getAddress()).getHostAddress();
                            // For example, "fe80::1%wlan0" becomes "fe80::1".
                            if (ip != null && ip.contains("%")) {
                                ip = ip.substring(0, ip.indexOf('%'));
                            }
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true when Wi-Fi was already on, or when the manager is null; both cases clear
     * enabledByApp so release leaves Wi-Fi alone. It also returns true when it switched Wi-Fi on,
     * and false when the manager refused.
     */
    private static boolean enableWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            if (wifiManager.setWifiEnabled(true)) {
                enabledByApp = true;
                return true;
            } else {
                return false;
            }
        } else {
            enabledByApp = false;
            return true;
        }
    }

    public static make.more.r2d2.cellular.pojo.WifiInfo fillWifiInfo(make.more.r2d2.cellular.pojo.WifiInfo info, Context context) {
        info.deviceIp = wifiInfo != null ? WifiMgrUtil.intToIp(wifiInfo.getIpAddress()) : null;
        info.deviceMac = WifiMgrUtil.getWlanMacAddress();
        info.connected = WifiMgrUtil.getConnectedSpot();
        if (info.wifiSpots == null) {
            info.wifiSpots = new ArrayList<>();
        } else {
            info.wifiSpots.clear();
        }
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                // A scan entry whose BSSID matches the connection replaces the connected spot's
                // ssid and frequency and adds capabilities and width, which WifiInfo does not
                // supply.
                if (result.BSSID.equals(info.connected.bssid)) {
                    info.connected.ssid = result.SSID;
                    info.connected.frequency = result.frequency;
                    info.connected.capabilities = result.capabilities;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        info.connected.width = channelWidthToString(result.channelWidth);
                    }
                }
                // Every scan result is listed, including the connected one, whose level the
                // receiver already replaced with the connection's RSSI.
                WifiSpot sr = new WifiSpot();
                sr.ssid = result.SSID;
                sr.bssid = result.BSSID;
                sr.rssi = result.level;
                sr.frequency = result.frequency;
                sr.capabilities = result.capabilities;
                // channelWidth exists only from API 23; on older devices width is left unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sr.width = channelWidthToString(result.channelWidth);
                }
                info.wifiSpots.add(sr);
            }
        }
        return info;
    }

    /**
     * Any exception is swallowed; results arrive later through the scan-results broadcast.
     */
    private static void startScan() {
        try {
            if (wifiManager != null) {
                wifiManager.startScan();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unrecognised width values map to an empty string.
     */
    private static String channelWidthToString(int channelWidthEnum) {
        switch (channelWidthEnum) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return "20MHZ";
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return "40MHZ";
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return "80MHZ";
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return "160MHZ";
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return "80+80MHZ";
        }
        return "";
    }

    private static class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches the manager from the broadcast's context when none is cached.
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            try {
                scanResults = wifiManager.getScanResults();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If getScanResults throws, the previous list is kept; it becomes an empty list only
            // when it is null.
            if (scanResults == null) {
                scanResults = new ArrayList<>();
            }
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                for (ScanResult result : scanResults) {
                    if (Objects.equals(result.BSSID, wifiInfo.getBSSID())) {
                        //已连接的wifi使用连接信息中的信号强度
                        result.level = wifiInfo.getRssi();
                    }
                }
            }
            dhcpInfo = wifiManager.getDhcpInfo();
            // Removing before re-sending merges a burst of broadcasts into one refresh, two
            // seconds after the last one.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * The receiver is registered before the first scan starts, so that scan's broadcast is not
     * missed.
     */
    public static void init(Context context, RefreshListener refreshListener1) {
        refreshListener = refreshListener1;
        WifiMgrUtil.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        receiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        WifiMgrUtil.context.registerReceiver(receiver, filter);
        wifiInfo = wifiManager.getConnectionInfo();
        dhcpInfo = wifiManager.getDhcpInfo();
        startScan();
    }

    /**
     * Unregisters the receiver and turns Wi-Fi back off if enableWifi had turned it on. It then
     * stops the refresh loop before clearing the listener, so handleMessage never sees a null
     * listener.
     */
    public static void release() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            context = null;
            receiver = null;
        }
        if (enabledByApp) {
            enabledByApp = false;
            disableWifi();
        }
        handler.removeMessages(0);
        refreshListener = null;
        // Afterwards the DHCP getters return null or -1 and startScan does nothing until init runs
        // again.
        wifiManager = null;
    }
}
