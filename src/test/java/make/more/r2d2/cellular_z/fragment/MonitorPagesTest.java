/*
 * Scripts one phone with two SIMs (an LTE cell with LTE and GSM neighbours on the first, an NR
 * cell on the second), a Wi-Fi connection and scan, a GPS fix, battery readings and satellites. It
 * then starts the app and opens the monitor's five tabs in turn, matching each page's screen text
 * against values derived from the script. The hardware lines come before "start" so the first
 * screens read them; the satellites come after.
 */
package make.more.r2d2.cellular_z.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.R;

/** The monitor's pages show the phone's two SIMs and cells, Wi-Fi, fix and satellites, and device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // the phone Launch runs as
public class MonitorPagesTest {

    @Test
    public void pagesShowWhatThePhoneReports() throws Exception {
        Launch phone = new Launch();
        for (String line : new String[] {"grant", "sim 0 460 00 CMCC 89860091011921234567 460001234567890", "sim 1 460 01 CUCC",
                "cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10 sinr=12",
                "cell 0 lte neighbour earfcn=100 pci=77 rsrp=-108 rsrq=-14", "cell 0 gsm neighbour lac=9365 cid=4321 arfcn=60 bsic=43 rssi=-85",
                "cell 1 nr mcc=460 mnc=01 tac=6543 nci=68719476735 pci=500 nrarfcn=627264 ssRsrp=-88 ssRsrq=-11 ssSinr=15",
                "wifi HomeNet 00:1a:11:22:33:44 -55 2437 127.0.0.2/8", "scan HomeNet 00:1a:11:22:33:44 -55 2437", "scan Cafe 3c:5a:b4:01:02:03 -70 5180",
                "gps 31.2304 121.4737 12 5", "battery 80 4012 305", "start", "wait 5000", "click btn_alert_left", "click cbox_slot_visible",
                "sats 5:1:40:45:120:used 101:5:38:70:300:used 24:3:28:60:90"}) {
            // Each line is run in order on the same phone.
            phone.exec(line);
        }
        String sim1 = phone.exec("wait 600").screen();
        assertTrue(sim1, sim1.contains("ICCID 89860091011921234567 ICCID info 中国移动 北京 2019"));
        // The ECI is split as eNB and cell: 123456789 = 482253 × 256 + 21. EARFCN 1850 in band 3
        // is 1805 + (1850 − 1200) / 10 = 1870 MHz down, and its uplink pair 19850 is 1775 MHz.
        assertTrue(sim1, sim1.contains("Cell type LTE TAC 4301 PCI 301 ECI 123456789(482253-21) EARFCN ▼▲ 1850/19850 FREQ ▼▲ 1870/1775 MHz BAND 3 FDD"));
        assertTrue(sim1, sim1.contains("BAND EARFCN PCI RSSI RSRP RSRQ 1 100 77 - -108 -14"));
        // GSM ARFCN 60 is 935 + 0.2 × 60 = 947 MHz down and 902 MHz up, and BSIC 43 splits as 5 ×
        // 8 + 3.
        assertTrue(sim1, sim1.contains("LAC CI RXLEV ARFCN FREQUENCY BSIC 9365 4321 -85 60 947/902 43(5-3)"));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.img_operator).getVisibility());
        String sim2 = phone.exec("click tv_tab_1").exec("wait 1000").screen();
        assertTrue(sim2, sim2.contains("Operator CUCC MCC 460 MNC 01"));
        // NCI 68719476735 (2^36 − 1) splits into a 24-bit gNB id 16777215 and a 12-bit cell 4095.
        // NR-ARFCN 627264 is 3000 + 0.015 × (627264 − 600000) = 3408.96 MHz.
        assertTrue(sim2, sim2.contains("Cell type NR NR-TAC 6543 NR-PCI 500 NR-CI 68719476735(16777215-4095) NR-ARFCN 627264 NR-FREQ 3408.96 MHz NR-BAND 77/78 TDD"));
        String wifi = phone.exec("click tv_tab_2").exec("wait 1000").screen();
        // 2437 MHz gives channel (2437 − 2407) / 5 = 6, and in the scan 5180 MHz gives channel 36.
        assertTrue(wifi, wifi.contains("Google | 127.0.0.1 | 00:1a:11:22:33:44\n  HomeNet | -55 dbm | 433 Mbps | 2437 MHz | Channel: 6"));
        assertTrue(wifi, wifi.contains("HomeNet Google -55 2437 6 20 Cafe Google -70 5180 36 20"));
        assertFalse(wifi, wifi.contains("NO VALUE"));
        String gnss = phone.exec("click tv_tab_3").exec("wait 1000").screen();
        assertTrue(gnss, gnss.contains("Longitude 121.4737 Latitude 31.2304 Source GPS Accuracy 5 Altitude 12"));
        // Each satellite field is svid:constellation:C/N0:elevation:azimuth[:used]; constellation
        // 1 shows as GPS and 5 as BeiDou.
        assertTrue(gnss, gnss.contains("120° 45° GPS 5 - 40.0 ✓ ✓ ✓ 300° 70° BeiDou 101 - 38.0 ✓ ✓ ✓"));
        String device = phone.exec("click tv_tab_4").exec("wait 1000").screen();
        // The battery line's 4012 mV shows as 4.012 V, and 305 tenths of a degree show as 30.5 ℃.
        assertTrue(device, device.contains("Level 80 % Voltage 4.012 V Temperature 30.5 ℃"));
        assertTrue(device, device.contains("Model robolectric Hardware") && device.contains("RAM 3.5/6 GB Storage 48/64 GB"));
    }
}
