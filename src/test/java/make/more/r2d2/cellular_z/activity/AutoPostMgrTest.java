/*
 * Checks the failed-post path of auto save end to end, driven through Launch commands against a
 * local UploadServer. JSON posts to the address from UploadServer.down() are refused, so they stay
 * queued, each with a file on disk and an entry in the "preference_post" preferences. The manager
 * screen groups the queued posts by type and URL. One group is deleted and the other is pointed at
 * the server's "/retried" path. After the retry delay, the server must have received exactly the
 * kept posts, their files must be gone, and the counters must show them as uploaded.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.AutoSaveService;
import make.more.r2d2.cellular_z.app.UploadServer;
import make.more.r2d2.cellular_z.pojo.PostData;

/** Failed posts are kept (file and prefs), listed by type and URL; a group deleted, a group's URL edited, then retried and gone. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h780dp-xhdpi")
public class AutoPostMgrTest {

    @Test
    public void failedPostsAreKeptListedEditedAndRetried() throws Exception {
        UploadServer server = new UploadServer();
        String down = UploadServer.down();
        Launch phone = UploadServer.memberAtAutoSave().exec("check rbto_mode_json").exec("check rbto_interval_1")
                .exec("type edit_text_url " + down).exec("click tv_auto"); // JSON every 1 s, delete after the post
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)); // the first round posts
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the next round is due when the failure lands
        // Polls until two posts are queued and both have been refused at least once: the first
        // round's post plus the round made due by the clock advance.
        UploadServer.until(() -> AutoSaveService.postList.size() == 2 && AutoSaveService.postList.stream().allMatch(p -> p.serverRefuseCount > 0));
        // Stops, changes the address by swapping "/down" for "/b", and restarts for one more
        // round, so the queue holds posts for two different URLs and the manager shows two groups.
        phone.exec("click tv_auto").exec("type edit_text_url " + down.replace("/down", "/b")).exec("click tv_auto").exec("wait 1000");
        // Waits until all three posts carry a file path, which the loop below checks on disk.
        UploadServer.until(() -> AutoSaveService.postList.size() == 3 && AutoSaveService.postList.stream().allMatch(p -> p.path != null));
        // Stops auto save so no new post joins the list before the checks.
        phone.exec("click tv_auto");
        // A missing key reads as an empty string, and then every contains check below fails.
        String saved = ApplicationZ.getApplication().getSharedPreferences("preference_post", 0).getString("KEY_FAIL_FILE", "");
        for (PostData p : AutoSaveService.postList) {
            assertTrue(p.path, new File(p.path).exists() && saved.contains(p.uuid) && saved.contains(new File(p.path).getName()));
        }
        assertTrue(phone.screen(), phone.screen().contains("Waiting: 3"));

        phone.exec("click tv_wait_upload");
        String screen = phone.screen();
        assertEquals(AutoPostMgrActivity.class, phone.top().getClass());
        assertFalse(screen, screen.contains("Storage root")); // the shared layout's button has no handler here
        // Two of the posts went to the first address and one went to the "/b" address, so the two
        // groups show 2 and 1.
        assertTrue(screen, screen.contains("JSON\n  2\n  " + down) && screen.contains("JSON\n  1\n  " + down.replace("/down", "/b")));
        // The first row's URL is read before the delete, so the check after it can confirm that
        // this group has gone.
        String first = ((TextView) phone.top().findViewById(R.id.tv_url)).getText().toString();
        phone.exec("click img_del").exec("click btn_alert_right");
        assertFalse(phone.screen(), phone.screen().contains(first));
        // A snapshot is taken because the live list empties once the retries succeed, and it is
        // needed to compare UUIDs with the server.
        List<PostData> kept = new ArrayList<>(AutoSaveService.postList);

        phone.exec("item recycler_view 0").exec("type edit_text_url " + server.url("/retried")).exec("click btn_alert_right");
        Thread.sleep(25_100); // a failed post is retried 25 s (wall clock) after its last try
        phone.exec("wait 5100");
        UploadServer.until(() -> AutoSaveService.postList.isEmpty());
        // Sorting both lists makes the comparison ignore order. A post that was sent twice, or one
        // from the deleted group, would make the lists differ.
        assertEquals(kept.stream().map(p -> p.uuid).sorted().collect(Collectors.toList()),
                server.requests.stream().map(r -> r.headers.getFirst("UUID")).sorted().collect(Collectors.toList()));
        assertTrue(kept.stream().noneMatch(p -> new File(p.path).exists()));
        assertTrue(phone.exec("wait 0").screen().contains("No data"));
        assertTrue(phone.exec("back").screen().contains("Uploaded: " + kept.size()));
    }
}
