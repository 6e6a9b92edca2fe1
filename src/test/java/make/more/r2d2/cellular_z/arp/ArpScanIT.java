package make.more.r2d2.cellular_z.arp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular_z.Launch;

/**
 * The LAN scan. Runs only inside the namespaces of .ci/lan (surefire's default run skips *IT):
 * the phone 10.77.0.14/28, hosts .1-.9, nothing at .10-.13.
 */
@RunWith(RobolectricTestRunner.class)
public class ArpScanIT {

    @Before
    public void insideTheLanNamespace() throws Exception {
        String routes = new String(Files.readAllBytes(Paths.get("/proc/net/route")));
        assertTrue("run inside .ci/lan only", !routes.matches("(?s).*\\n\\S+\\s+00000000\\s.*")
                && NetworkInterface.getByInetAddress(InetAddress.getByName("10.77.0.14")) != null);
    }

    private static Launch scan() throws Exception {
        // The Wi-Fi line gives SSID, BSSID, level, frequency and address/prefix; the last wait
        // gives the scan time to finish.
        return new Launch().exec("grant").exec("wifi LabNet 14:cc:20:aa:bb:cc -50 2437 10.77.0.14/28")
                .exec("start").exec("wait 6000").exec("am .arp.ArpActivity").exec("wait 1000");
    }

    @Test
    public void scanListsTheLanHostsWithVendorsAndRanksTheVendors() throws Exception {
        String screen = scan().screen();
        // The hosts are listed in IP order, each with the vendor named for its MAC.
        assertTrue(screen, screen.contains("IP MAC Device 10.77.0.1 18:fe:34:00:00:01 Espressif 10.77.0.2 24:0a:c4:00:00:02 Espressif"
                + " 10.77.0.3 30:ae:a4:00:00:03 Espressif 10.77.0.4 5c:cf:7f:00:00:04 Espressif 10.77.0.5 dc:a6:32:00:00:05 Raspberry Pi Trading"
                + " 10.77.0.6 e4:5f:01:00:00:06 Raspberry Pi Trading 10.77.0.7 dc:a6:32:00:00:07 Raspberry Pi Trading"
                + " 10.77.0.8 14:cc:20:00:00:08 TP-Link 10.77.0.9 50:c7:bf:00:00:09 TP-Link\n"));
        assertFalse(screen, screen.contains("10.77.0.10"));
        // The vendors are ranked by host count, highest first, and numbered from 0.
        assertTrue(screen, screen.contains("toast: Vendors:\n0  Espressif(4)\n1  Raspberry Pi Trading(3)\n2  TP-Link(2)\n"));
    }

    @Test
    public void rules() throws Exception {
        // the probed range runs from the network to the broadcast address; without DHCP info it is the address's /24
        ArpActivity arp = Robolectric.buildActivity(ArpActivity.class).get(); // not created: nothing is sent
        List<String> probed = new ArrayList<>();
        // Because execute() is overridden, each task is recorded and never run, and the pool never
        // starts a thread.
        arp.scanExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                // Reads the task's ip field by reflection.
                probed.add(ReflectionHelpers.getField(task, "ip"));
            }
        };
        WifiMgrUtil.wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(WifiMgrUtil.wifiInfo).setInetAddress(InetAddress.getByName("192.168.3.77"));
        WifiMgrUtil.dhcpInfo = new DhcpInfo();
        // -1 << 9 is 0xFFFFFE00, a /23 mask, and reverseBytes puts its first octet in the low
        // byte, as DhcpInfo holds addresses.
        WifiMgrUtil.dhcpInfo.netmask = Integer.reverseBytes(-1 << 9); // 255.255.254.0
        ReflectionHelpers.callInstanceMethod(arp, "scanSubnet", ClassParameter.from(String.class, "192.168.3.77"));
        assertEquals("512 192.168.2.0 192.168.3.255", probed.size() + " " + probed.get(0) + " " + probed.get(511));
        probed.clear();
        WifiMgrUtil.dhcpInfo = null;
        ReflectionHelpers.callInstanceMethod(arp, "scanSubnet", ClassParameter.from(String.class, "10.1.2.3"));
        assertEquals("256 10.1.2.0 10.1.2.255", probed.size() + " " + probed.get(0) + " " + probed.get(255));

        // ARP entries that are incomplete (flag 0x0, MAC zero: the silent .0 and .10-.13) are dropped
        arp = (ArpActivity) scan().top();
        // Confirms that the kernel does hold an entry for .10 with flags 0x0 and a zero MAC, so
        // the count below shows such entries being dropped.
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/net/arp"))).matches("(?s).*\\n10\\.77\\.0\\.10 +0x1 +0x0 +00:00:00:00:00:00 .*"));
        // Only the nine answering hosts, .1 to .9, are kept.
        assertEquals(9, arp.lanDevices.size());
        // vendors are ranked only among more than eight devices
        arp.lanDevices.remove(0);
        ShadowToast.reset();
        // With eight devices left, showing the list raises no ranking toast.
        ReflectionHelpers.callInstanceMethod(arp, "showDeviceList", ClassParameter.from(boolean.class, true));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
