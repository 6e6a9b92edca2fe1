/*
 * As a member, opens playback on a two-row track, enables the colour legend and opens the
 * threshold page for RSRP. It checks that the threshold fields fit their text, picks a colour by
 * dragging on the wheel, has an out-of-order set rejected and an ordered one saved, and then reads
 * the saved thresholds back, from preferences and through SignalColors.loadSections after the
 * in-memory array is wiped.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.SignalColors;

/** A member sets a metric's thresholds and a colour from the playback legend; they are saved and read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // the phone Launch runs as
public class SectionSetTest {

    @Test
    public void thresholdsSavedToPrefsAndShownByTheLegend() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        Application app = RuntimeEnvironment.getApplication();
        File track = new File(app.getFilesDir(), "track-SLOT1.CSV");
        // Each row has 39 quoted columns: time, latitude, longitude, type, 16 empty, the value at
        // index 20, then 18 empty; format(row, 1, -95) gives time 10:00:01.000 and value -95, and
        // the second row is 10:00:02.000 with -75.
        String row = "\"20240101 10:00:0%d.000\",\"31.23\",\"121.47\",\"LTE\"" + ",\"\"".repeat(16) + ",\"%d\"" + ",\"\"".repeat(18) + "\r\n";
        Files.write(track.toPath(), ("\"TIME\",\"LATITUDE\",\"LONGITUDE\",\"TYPE\"\r\n" + String.format(row, 1, -95) + String.format(row, 2, -75)).getBytes());
        Launch phone = new Launch().exec("grant").exec("start").exec("wait 2500")
                .exec("am .activity.MapPlayBackActivity data=" + track.getPath()).exec("wait 1000")
                .exec("check cbox_color").exec("click indicator_section");
        assertEquals(SectionSetActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("RSRP thresholds"));
        for (int id : new int[]{R.id.edit_text2, R.id.edit_text3, R.id.edit_text4, R.id.edit_text5}) { // "-120" fits in its field
            EditText field = phone.top().findViewById(id);
            // The first line's drawn width must fit inside the field less its left and right
            // padding, or the value is cut off.
            assertTrue(field.getText() + " cut off", field.getLayout().getLineWidth(0) <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
        }
        phone.exec("click round_1"); // a colour: a finger moved along the wheel from its top to its left, then OK
        ColorPicker wheel = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
        // c is the wheel's centre, its width used for both axes; the drag runs from (c, c - r),
        // the wheel's top, to (c - r, c), its left, and OK then confirms the colour into slot 1.
        float c = wheel.getWidth() / 2f, r = (int) ReflectionHelpers.getField(wheel, "mColorWheelRadius");
        phone.exec("drag picker " + c + " " + (c - r) + " " + (c - r) + " " + c).exec("click btn_alert_right");
        assertEquals(0xff00ffff, SignalColors.SIGNAL_COLORS[1]); // the wheel's colour at its left: cyan

        // -100 after -95 breaks the rising order, so save is refused; changing that field to -85
        // makes -110, -95, -85, -70 rise, and the page closes back to playback, whose legend shows
        // the new bounds with -140 and -40 at the ends.
        phone.exec("type edit_text2 -110").exec("type edit_text3 -95").exec("type edit_text4 -100").exec("type edit_text5 -70").exec("click tv_save");
        assertTrue(phone.screen(), phone.screen().contains("toast: Each threshold must be higher than the one before"));
        phone.exec("type edit_text4 -85").exec("click tv_save");
        assertEquals(MapPlayBackActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("(SectionSetView) 50% 50% -140 -110 -95 -85 -70 -40"));

        int[] saved = {-140, -110, -95, -85, -70, -40};
        // SECTIONS_6 holds the metrics' bounds as a JSON int[][]; row 1 is the RSRP one checked
        // here.
        String prefs = app.getSharedPreferences("preference", 0).getString("SECTIONS_6", "");
        assertArrayEquals(saved, new Gson().fromJson(prefs, int[][].class)[1]);
        SignalColors.RSRP_SECTIONS = new int[6];
        SignalColors.loadSections(app); // as at the next start
        assertArrayEquals(saved, SignalColors.RSRP_SECTIONS);
        assertEquals(0xff00ffff, SignalColors.SIGNAL_COLORS[1]);
    }
}
