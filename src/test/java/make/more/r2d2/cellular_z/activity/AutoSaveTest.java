/*
 * Starts auto save in JSON mode to the server's "/up" path and checks the foreground notification,
 * including that its content intent is immutable. After one interval it checks the single
 * request's path, headers and JSON body, and the Produced, Uploaded and Waiting counters. It then
 * reopens the screen from the notification, stops auto save, and checks that the service and its
 * notification are gone.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.AutoSaveService;
import make.more.r2d2.cellular_z.app.UploadServer;

/** Auto save runs in the foreground, posts the slot JSON to the URL with its headers, counts on the screen, stops. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h780dp-xhdpi") // the driver's phone: the whole screen in view
public class AutoSaveTest {

    @Test
    public void autoSavePostsSlotJsonInTheForegroundUntilStopped() throws Exception {
        UploadServer server = new UploadServer();
        Launch phone = UploadServer.memberAtAutoSave().exec("check rbto_mode_json").exec("type edit_text_url " + server.url("/up")).exec("click tv_auto");
        assertTrue(phone.screen(), phone.screen().contains("notification: Cellular Z | JSON auto save running..."));
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(n.contentIntent).isImmutable()); // refused from target 31 otherwise

        phone.exec("wait 2000"); // the default interval, 2 s
        // Polls until the service's pos counter reaches 1, so exactly one post has gone out before
        // the recorded request is read.
        UploadServer.until(() -> AutoSaveService.pos == 1);
        // The first request recorded by the server is the post checked below.
        UploadServer.Request r = server.requests.get(0);
        assertEquals("/up", r.path);
        assertEquals("GPA.1", r.headers.getFirst("CELL-VIP-ID"));
        assertEquals("1", r.headers.getFirst("SLOT-INDEX"));
        assertEquals("46000", r.headers.getFirst("OPERATOR"));
        assertEquals("Android", r.headers.getFirst("X-Client-Type"));
        assertTrue(r.headers.getFirst("Content-Type").startsWith("application/json"));
        // The body must be a JSON object holding the slot's eci value.
        assertTrue(r.body, r.body.startsWith("{") && r.body.contains("\"eci\": 123456789"));
        // "wait 0" lets pending work on screen run before the counters are read.
        String screen = phone.exec("wait 0").screen();
        assertTrue(screen, screen.contains("Produced: 1") && screen.contains("Uploaded: 1") && screen.contains("Waiting: 0"));

        phone.exec("notification 0"); // the notification reopens the screen
        assertEquals(AutoSaveActivity.class, phone.top().getClass());
        // The stop label confirms that auto save is still running when the screen is reopened from
        // the notification.
        assertTrue(phone.screen().contains("Stop auto save"));
        phone.exec("click tv_auto");
        assertFalse(AutoSaveService.isRunning());
        // Once auto save stops, the notification no longer appears in the screen dump.
        assertFalse(phone.screen(), phone.screen().contains("notification:"));
        assertEquals(MonitorActivity.class, phone.exec("back").top().getClass()); // from the notification, closing goes on to the monitor
    }
}
