/*
 * Starts location with a GPS fix, opens the NMEA log from the third tab and feeds one sentence,
 * which the list shows. With refresh unticked a second sentence stays off the screen yet still
 * reaches the shared CSV, whose rows are checked for the header, a timestamped first sentence and
 * the second as the last row. Clearing empties the list, and a share after that only toasts.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;

/** The NMEA log, opened from the location page, lists sentences live, pauses, shares them as CSV and clears. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // the phone Launch runs as
public class NmeaActivityTest {

    @Test
    public void listsPausesSharesAndClears() throws Exception {
        String gga = "$GPGGA,123519,3113.824,N,12128.422,E,1,08,0.9,12.0,M,0,M,,*47", rmc = "$GPRMC,123519,A,3113.824,N,12128.422,E,0.0,0.0,230394,,,A*6A";
        Launch phone = new Launch().exec("grant").exec("gps 31.2304 121.4737").exec("start").exec("wait 1000")
                .exec("click tv_tab_3").exec("wait 600").exec("click tv_nmea").exec("nmea " + gga).exec("wait 600");
        assertEquals(NmeaActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains(gga));
        // Unticking cbox_refresh pauses the list only: the same sentence is expected later as the
        // CSV's last row.
        String paused = phone.exec("click cbox_refresh").exec("nmea " + rmc).exec("wait 600").screen();
        assertFalse(paused, paused.contains(rmc));
        phone.exec("click img_share");
        // Sharing goes through a chooser, so the SEND intent carrying the file is the EXTRA_INTENT
        // of the last intent handed out.
        Intent shared = phone.handedOut.get(phone.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri csv = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(Uri.decode(csv.toString()), Uri.decode(csv.toString()).endsWith(" NMEA.CSV"));
        // left open: closing a provider's descriptor needs java.io opened to Robolectric on this JDK
        String[] rows = new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(csv).readAllBytes(), StandardCharsets.UTF_8).split("\r\n");
        assertEquals("\"TIME\",\"NMEA\"", rows[0]);
        // \Q and \E quote the sentence so its $, * and dots match literally; the time must be
        // eight date digits, a space and a clock value.
        assertTrue(rows[rows.length - 2], rows[rows.length - 2].matches("\"\\d{8} [\\d:.]+\",\"\\Q" + gga + "\\E\""));
        assertTrue(rows[rows.length - 1], rows[rows.length - 1].endsWith(",\"" + rmc + "\""));
        String cleared = phone.exec("click btn_refresh").exec("wait 600").screen();
        assertFalse(cleared, cleared.contains("$GP"));
        assertTrue(phone.exec("click img_share").screen().contains("toast: No data"));
    }
}
