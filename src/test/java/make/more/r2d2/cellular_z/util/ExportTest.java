/*
 * Runs the app through Launch with permissions granted, a SIM, an LTE cell, a Wi-Fi connection and
 * scan, and a GPS fix. It starts, waits 5 s and dismisses the alert with its left button, then
 * exports the cache CSV and, from tab 2, the Wi-Fi CSV. Each export hands out one chooser intent;
 * read() opens its file through the content resolver, and the header and rows are checked. The
 * file manager must then list today's folder holding both files and refuse to open them for a
 * non-member.
 */
package make.more.r2d2.cellular_z.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;

/** A non-member's exports run once each after the ad, land in export/<date>/ and are shared; Files lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // the phone Launch runs as
public class ExportTest {

    @Test
    public void cacheAndWifiCsvMatchTheirHeaders() throws Exception {
        Launch phone = new Launch();
        for (String line : new String[] {"grant", "sim 0 460 00 CMCC", "cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95",
                "wifi HomeNet 00:1a:11:22:33:44 -55 2437", "scan HomeNet 00:1a:11:22:33:44 -55 2437", "gps 31.2304 121.4737",
                "start", "wait 5000", "click btn_alert_left", "click tv_export_cache", "click tv_tab_2", "click tv_export_sat"}) {
            phone.exec(line);
        }
        // One handed-out chooser intent for each of the two exports, cache first.
        assertEquals(2, phone.handedOut.size());
        String[] slot = read(phone.handedOut.get(0), " SLOT1.CSV").split("\r\n");
        assertTrue(slot[0], slot[0].startsWith("\"TIME\",\"LATITUDE\",\"LONGITUDE\",\"TYPE\",\"NR-TAC\""));
        // Every cache row must have the header's field count; the -1 limit keeps empty trailing
        // fields from being dropped.
        for (String row : slot) assertEquals(row, slot[0].split("\",\"").length, row.split("\",\"", -1).length);
        String last = slot[slot.length - 1]; // earlier rows are the seconds before the first fix and cell
        // The last row carries the fix and the cell: latitude, longitude, LTE, ten empty fields,
        // then TAC, PCI, CI and EARFCN from the cell command.
        assertTrue(last, last.matches("\"\\d{8} [\\d:.]+\",\"31.2304\",\"121.4737\",\"LTE\",(\"\",){10}\"4301\",\"301\",\"123456789\",\"1850\",.*"));
        assertEquals("\"SSID\",\"BSSID\",\"COMPANY\",\"RSSI\",\"FREQUENCY\",\"WIDTH\",\"CAPABILITIES\"\r\n"
                + "\"HomeNet\",\"00:1a:11:22:33:44\",\"Google\",\"-55\",\"2437\",\"20MHZ\",\"[WPA2-PSK-CCMP][ESS]\"\r\n", read(phone.handedOut.get(1), " WiFi.CSV"));
        String files = phone.exec("click tv_cache_file_mgr").screen();
        // The folder is named by today's date in yyyyMMdd form, followed by its file count, 2.
        assertTrue(files, files.contains(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "  (2)"));
        // Opening the first listed item as a non-member gives only the members-only toast.
        assertTrue(phone.exec("item recycler_view 0").screen().contains("toast: Cache files is for members only"));
    }

    /** The shared file, read as the receiving app reads it: through the FileProvider. */
    private static String read(Intent chooser, String suffix) throws Exception {
        // The chooser wraps the send intent under EXTRA_INTENT, and that intent holds the file's
        // Uri under EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must come from the app's FileProvider under export/ and an 8-digit date folder,
        // and its decoded form must end with the suffix, such as " SLOT1.CSV".
        assertTrue(uri.toString(), uri.toString().matches("content://make.more.r2d2.cellular_z.play.fileProvider/export/\\d{8}/.*")
                && Uri.decode(uri.toString()).endsWith(suffix));
        // left open: closing a provider's descriptor needs java.io opened to Robolectric on this JDK
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        // The whole shared file is read and decoded as UTF-8.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
