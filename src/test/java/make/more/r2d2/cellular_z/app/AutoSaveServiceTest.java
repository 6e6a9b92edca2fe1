/*
 * Drives the auto-save screen in three rounds: JSON every second with files kept, CSV every minute
 * deleted after the post, then JSON deleted after the post. Each round turns the service off,
 * changes the settings and turns it back on, so AutoSaveService.produceCount, AutoSaveService.pos
 * and the recorded requests carry over from round to round. The produce count is read on the
 * simulated clock. Posts are answered on other threads, so UploadServer.until waits in real time
 * for pos, and exported() shows which files stayed under export/.
 */
package make.more.r2d2.cellular_z.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;

/** Auto-save rules: the interval, the JSON and CSV bodies, the files under export/ kept or deleted after the post. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h780dp-xhdpi")
public class AutoSaveServiceTest {

    /**
     * Lists the file names under export/ as one sorted, comma-joined string, so a single regex can
     * check a round regardless of walk order.
     */
    private static String exported() throws Exception {
        File dir = ApplicationZ.getApplication().getExternalFilesDir("export");
        // Keeping only names with a dot drops the export directory itself, which the walk returns
        // first.
        return Files.walk(dir.toPath()).map(p -> p.getFileName().toString()).filter(n -> n.contains(".")).sorted().collect(Collectors.joining(","));
    }

    @Test
    public void intervalBodiesAndDeleteAfterPost() throws Exception {
        UploadServer server = new UploadServer();
        Launch phone = UploadServer.memberAtAutoSave().exec("check rbto_mode_json").exec("check rbto_interval_1").exec("check cbox_post_del_file")
                .exec("type edit_text_url " + server.url("/json")).exec("click tv_auto"); // JSON every 1 s, files kept
        // The first JSON sample has not been produced 700 ms after the start but has been by 900
        // ms.
        phone.exec("wait 700");
        assertEquals(0, AutoSaveService.produceCount);
        phone.exec("wait 200");
        assertEquals(1, AutoSaveService.produceCount);
        // At 1.8 s in, a second sample is due, and its post is awaited through pos.
        phone.exec("wait 900");
        UploadServer.until(() -> AutoSaveService.pos == 2);
        // Index 1 is the second request recorded, the second JSON post, since nothing reached this
        // server before.
        assertTrue(server.requests.get(1).headers.getFirst("Content-Type").startsWith("application/json"));
        assertTrue(server.requests.get(1).body.startsWith("{"));
        // Two slot-1 JSON files remain, one per post, so files are kept in this round.
        assertTrue(exported(), exported().matches("Cellular-Z [^,]* SLOT1.JSON,Cellular-Z [^,]* SLOT1.JSON"));

        phone.exec("click tv_auto").exec("check rbto_mode_csv").exec("check cbox_post_del_file") // CSV every 1 min, deleted after the post
                .exec("type edit_text_url " + server.url("/csv")).exec("click tv_auto").exec("wait 58000");
        // 58 s into the one-minute interval no CSV has been produced, so the count still reads 2.
        assertEquals(2, AutoSaveService.produceCount);
        phone.exec("wait 2000");
        UploadServer.until(() -> AutoSaveService.pos == 3);
        // The third request recorded is the first CSV post.
        UploadServer.Request csv = server.requests.get(2);
        assertEquals("/csv", csv.path);
        assertTrue(csv.headers.getFirst("Content-Type").startsWith("text/plain"));
        // The quoted ECI comes from the member's scripted LTE cell.
        assertTrue(csv.body, csv.body.startsWith("\"TIME\",\"LATITUDE\"") && csv.body.contains("\"123456789\""));
        // Only the two JSON files remain, so the posted CSV file was removed.
        assertTrue(exported(), exported().matches("[^,]*JSON,[^,]*JSON"));

        phone.exec("click tv_auto").exec("check rbto_mode_json") // JSON deleted after the post: never written
                .exec("type edit_text_url " + server.url("/json")).exec("click tv_auto").exec("wait 1000");
        UploadServer.until(() -> AutoSaveService.pos == 4);
        // A JSON post was made, yet no third JSON file is left under export/.
        assertTrue(exported(), exported().matches("[^,]*JSON,[^,]*JSON"));
    }
}
