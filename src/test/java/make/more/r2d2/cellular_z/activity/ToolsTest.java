/*
 * Drives single tools through Launch and reads the rendered screen text: the privacy page by
 * region, the about page's share and its fallback when no testing screen exists, the EARFCN, GSM
 * ARFCN and NR-ARFCN calculators, the speed test page, the cell dump export and the jumping load
 * view drawn into a bitmap. The has helper checks each expected text against one snapshot of the
 * screen.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.view.LoadViewJump;

/** The tools run as a user of the phone runs them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Takes the screen once and reports it whole with the first missing text.
     */
    private static void has(Launch phone, String... texts) {
        String screen = phone.screen();
        for (String t : texts) assertTrue(t + " not in\n" + screen, screen.contains(t));
    }

    @Test
    public void privacyPageFollowsTheRegion() throws Exception {
        Launch phone = new Launch().exec("start").exec("click text_privacy");
        has(phone, "(WebView) https://docs.example/cellular-z/\n");
        Locale global = Locale.getDefault();
        // The default locale is swapped only around the second click and restored before the
        // check, so the page opened by that click is the one checked and later tests keep the
        // original.
        Locale.setDefault(Locale.CHINA);
        phone.exec("back").exec("click text_privacy");
        Locale.setDefault(global);
        has(phone, "(WebView) https://docs.example/cellular-z/privacy.html");
    }

    @Test
    public void aboutShowsVersionSharesAndFallsBackFromTheTestingScreen() throws Exception {
        Launch phone = new Launch().exec("grant").exec("start").exec("wait 6000").exec("click btn_about").exec("click img_share");
        has(phone, "V 6.4.7", "android.intent.action.SEND type=text/plain",
                "TEXT=https://play.google.com/store/apps/details?id=make.more.r2d2.cellular_z.play}");
        // checkActivities(true) makes starting an unresolved activity fail, so the version tap
        // cannot open the testing screen and is expected to send three SECRET_CODE broadcasts
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without the testing screen
        phone.exec("click tv_version");
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.provider.Telephony.SECRET_CODE".equals(i.getAction())).count());
        phone.exec("click tv_help");
        assertEquals(HelpActivity.class, phone.top().getClass());
    }

    @Test
    public void earfcnGivesBandAndFrequenciesAndTheTable() throws Exception {
        Launch phone = new Launch().exec("am .activity.EarfcnActivity").exec("type edit_text 19300").exec("click tv_query");
        // Uplink 19300 maps to downlink 1300 (19300 − 18000); band 3 gives 1805 + 0.1 × (1300 −
        // 1200) = 1815 MHz down and 1710 + 0.1 × (19300 − 19200) = 1720 MHz up.
        has(phone, "EARFCN ▼▲ 1300/19300 NAME 1800+ FREQ ▼▲ 1815/1720 MHz BAND 3 FDD");
        // Only the screen after the empty query is checked for Not found.
        phone.exec("type edit_text 10360").exec("click tv_query").exec("type edit_text").exec("click tv_query");
        has(phone, "(KeyValueFormView) Not found");
        // 9999999999 lies past Integer.MAX_VALUE, 2147483647.
        phone.exec("type edit_text 19300").exec("click tv_query").exec("type edit_text 9999999999").exec("click tv_query");
        has(phone, "(KeyValueFormView) Not found"); // beyond an int: the last answer is cleared
        phone.exec("click img_info");
        has(phone, "(WebView) file:///android_asset/EARFCN.htm");
    }

    @Test
    public void gsmArfcnShowsBothBandsOfASharedChannel() throws Exception {
        Launch phone = new Launch().exec("am .activity.ArfcnActivity").exec("type edit_text 600").exec("click tv_query");
        // Channel 600 lies in both DCS 1800 and PCS 1900 numbering: 1710.2 + 0.2 × 88 = 1727.8 up
        // with 1822.8, 95 MHz higher, down; and 1850.2 + 0.2 × 88 = 1867.8 up with 1947.8, 80 MHz
        // higher, down.
        has(phone, "BAND DCS 1800 FREQ ▼▲ 1822.8/1727.8 MHz   BAND PCS 1900 FREQ ▼▲ 1947.8/1867.8 MHz");
        phone.exec("click img_info");
        has(phone, "(WebView) file:///android_asset/ARFCN.htm");
    }

    @Test
    public void nrArfcnListsEveryBand() throws Exception {
        Launch phone = new Launch().exec("am .activity.NrArfcnActivity").exec("type edit_text 427000").exec("click tv_query");
        // NR-ARFCN 427000 × 5 kHz = 2135 MHz down; band 1's 190 MHz gap gives 1945 MHz up, channel
        // 389000, and band 66's 400 MHz gap gives 1735 MHz up, channel 347000.
        has(phone, "NR-ARFCN ▼▲ 427000/389000 NR-FREQ ▼▲ 2135/1945 MHz NR-BAND 1 FDD", "NR-BAND 65 FDD",
                "NR-ARFCN ▼▲ 427000/347000 NR-FREQ ▼▲ 2135/1735 MHz NR-BAND 66 FDD");
        phone.exec("click img_info");
        has(phone, "(WebView) file:///android_asset/NR_ARFCN.htm");
    }

    @Test
    public void speedTestLoadsTheDefaultUrl() throws Exception {
        has(new Launch().exec("am .activity.SpeedTestActivity"), "(WebView) https://speedtest.example/");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jumpingLoadViewStopsIntoTheOpeningRing() {
        LoadViewJump view = new LoadViewJump(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(Activity.class).setContentView(view);
        // Idling the main looper lets layout run, so the view has a size for the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap)); // the dots pop on the dark background
        // Before stopping, the centre pixel holds the opaque value expected here; after three
        // seconds the centre must be left undrawn, and the bitmap is erased to 0 first so any
        // paint there would show.
        assertEquals(-14342875, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        view.stopRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the dots merge, pulse, then the ring opens
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void cellDumpShowsTheSlotAndSharesIt() throws Exception {
        Launch phone = new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10")
                .exec("am .activity.DebugActivity").exec("click rbto_slot1").exec("click img_export");
        has(phone, "\"Earfcn\": \"1850\"", "\"Rsrp\": \"-95\"");
        // The export's first handed-out intent wraps the sent one, whose text must carry the
        // serving cell's Ci.
        Intent sent = phone.handedOut.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"Ci\": \"123456789\""));
    }
}
