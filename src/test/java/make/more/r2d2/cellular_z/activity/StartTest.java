/*
 * Drives the launcher start through the splash, once with permissions held and once without them.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;

/** The app starts from its launcher as the host starts it, and the monitor shows the phone. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMonitorWithThePhonesSimAndCell() throws Exception {
        Launch phone = new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10")
                .exec("start");
        String screen = phone.exec("wait 6000").screen();
        assertEquals(MonitorActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("Operator CMCC MCC 460 MNC 00"));
        // ECI 123456789 splits into eNB 482253 and cell 21, since 482253 × 256 + 21 = 123456789;
        // EARFCN 1850 in band 3 gives 1805 + 0.1 × (1850 − 1200) = 1870 MHz down, and uplink
        // channel 1850 + 18000 = 19850 gives 1775 MHz up.
        assertTrue(screen, screen.contains("TAC 4301 PCI 301 ECI 123456789(482253-21) EARFCN ▼▲ 1850/19850 FREQ ▼▲ 1870/1775 MHz BAND 3 FDD"));
    }

    @Test
    public void withoutPermissionsTheGuideAsksForThemThenOpensMonitor() throws Exception {
        Launch phone = new Launch().exec("start");
        assertEquals(SplashGuideActivity.class, phone.top().getClass());
        phone.exec("click text_privacy");
        assertEquals(PrivacyActivity.class, phone.top().getClass());
        // Two denials leave the guide on top; only a grant after tv_set moves on to the monitor.
        phone.exec("back").exec("deny").exec("click tv_set").exec("deny");
        assertEquals(SplashGuideActivity.class, phone.top().getClass());
        phone.exec("click tv_set").exec("grant").exec("wait 1000");
        assertEquals(MonitorActivity.class, phone.top().getClass());
    }
}
