/*
 * Waits until the app's background probe has failed for all six sites, then starts the app and
 * waits 6 s. It checks that the network alert dialog is on screen and that its right button hands
 * out an intent opening this app's details page in system settings.
 */
package make.more.r2d2.cellular_z.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import make.more.r2d2.cellular_z.Launch;

/** No probed site answers, so Monitor shows the network alert; its button opens the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAlertTest {

    @Test
    public void alertOnMonitorOpensTheAppsSettings() throws Exception {
        // failCount is a private static AtomicInteger in NetworkAlertUtil, read through
        // reflection.
        AtomicInteger failed = ReflectionHelpers.getStaticField(NetworkAlertUtil.class, "failCount");
        // At most 100 sleeps of 100 ms, so the wait is capped at 10 s; it stops as soon as six
        // failures are counted.
        for (int i = 0; i < 100 && failed.get() < 6; i++) Thread.sleep(100); // the app's probe of six sites, none reachable here
        Launch phone = new Launch().exec("grant").exec("start").exec("wait 6000");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("dialog:\n  Network access for this app seems blocked."));
        phone.exec("click btn_alert_right");
        Intent settings = phone.handedOut.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the app by a package: Uri of its application id.
        assertEquals("package:make.more.r2d2.cellular_z.play", settings.getDataString());
    }
}
