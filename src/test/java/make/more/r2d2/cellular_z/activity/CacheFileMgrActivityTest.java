/*
 * Fills the app's "export" directory and reads the file manager's rows straight from its adapter,
 * checking that dated folders come first, newest first, followed by exports by falling
 * modification time. A second test runs as a member through the app, using a simulated SIM, LTE
 * cell and GPS fix. It exports twice and opens the day folder. It then checks sharing through a
 * content URI, the hand-off to playback, deleting one file and cleaning the rest.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import make.more.r2d2.cellular_z.ManifestProviders;
import make.more.r2d2.cellular_z.R;

/** Listing: folders first, newest day first, then exports newest first, a hundred of them written within five seconds. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileMgrActivityTest {

    @Test
    public void listsFoldersThenNewestFiles() throws Exception {
        ManifestProviders.install();
        File export = RuntimeEnvironment.getApplication().getExternalFilesDir("export");
        // The ".thumbs" folder and "notes.txt" are created so the listing has to leave them out,
        // which the row count checks.
        for (String dir : new String[] {"20240101", "20240102", ".thumbs"}) new File(export, dir).mkdirs();
        for (int i = 0; i < 100; i++) {
            // Even numbers get a CSV name and odd numbers a JSON name, so both export types are
            // mixed in the listing.
            File f = new File(export, "Cellular-Z " + i + (i % 2 == 0 ? " SLOT1.CSV" : " SLOT1.JSON"));
            f.createNewFile();
            // The offset is (i * 7 % 5) seconds, so it is always 0 to 4 s and many files share a
            // time. For example, i = 3 gives 21 % 5 = 1, which is +1000 ms, and i = 5 gives 35 % 5
            // = 0, which is +0 ms.
            f.setLastModified(1_700_000_000_000L + i * 7 % 5 * 1000);
        }
        new File(export, "notes.txt").createNewFile();
        RecyclerView list = Robolectric.buildActivity(CacheFileMgrActivity.class).setup().get().findViewById(R.id.recycler_view);
        List<File> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder and its File is read from the item view's
            // tag, so the order comes from the adapter itself.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add((File) row.itemView.getTag());
        }
        // 102 matches the two dated folders plus the hundred exports, with ".thumbs" and
        // "notes.txt" not listed.
        assertEquals(102, rows.size());
        assertEquals("20240102", rows.get(0).getName());
        assertEquals("20240101", rows.get(1).getName());
        // The check starts with rows 2 and 3, the first two files, and uses >= because many
        // modification times are equal.
        for (int i = 3; i < rows.size(); i++) assertTrue(rows.get(i - 1).lastModified() >= rows.get(i).lastModified());
    }

    /** For a member: open the day folder, share a file, hand it to playback, delete it, clean the rest. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h780dp-xhdpi")
    public void aMemberOpensSharesPlaysAndDeletes() throws Exception {
        // A purchased "vip" test purchase makes the user a member.
        com.android.billingclient.api.BillingClient.TEST_OWNED_PURCHASES.add(new com.android.billingclient.api.Purchase(
                "GPA.1", "token-1", 1700000000000L, com.android.billingclient.api.Purchase.PurchaseState.PURCHASED, "vip"));
        make.more.r2d2.cellular_z.Launch phone = new make.more.r2d2.cellular_z.Launch();
        // The script sets up the SIM, LTE cell and GPS fix, starts the app, exports twice, opens
        // the manager, and enters the first row, which is the day folder.
        for (String line : new String[] {"grant", "sim 0 460 00 CMCC", "cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95",
                "gps 31.2304 121.4737", "start", "wait 4000", "dialog negative", "click tv_export_cache", "click tv_export_cache",
                "click tv_cache_file_mgr", "item recycler_view 0"}) {
            phone.exec(line);
        }
        // Whatever was recorded during setup is cleared, so the checks below see only what the
        // share and play actions produce.
        phone.handedOut.clear();
        // The two export taps left two SLOT1 CSV files in the day folder.
        assertTrue(phone.screen(), phone.screen().matches("(?s).*SLOT1.CSV .*SLOT1.CSV .*"));
        phone.exec("click img_share");
        assertTrue(phone.screen(), phone.screen().contains("SEND type=application/* data=content://make.more.r2d2.cellular_z.play.fileProvider/export/"));
        phone.exec("click img_play");
        assertEquals(MapPlayBackActivity.class, phone.top().getClass());
        // Back from playback, one file is deleted and the confirm dialog accepted, leaving a
        // single row.
        phone.exec("back").exec("click img_del").exec("click btn_alert_right");
        assertEquals(1, phone.top().<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
        phone.exec("click img_clean").exec("click btn_alert_right");
        // The day folder is read as the only entry of the export directory, and cleaning must have
        // emptied it.
        File day = RuntimeEnvironment.getApplication().getExternalFilesDir("export").listFiles()[0];
        assertEquals(0, day.listFiles().length);
    }
}
