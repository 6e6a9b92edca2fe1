/*
 * Builds NmeaActivity and calls showAdOrRun under different conditions, counting how often the
 * action runs. With no SIM the action runs at once. With a SIM ready, it runs only after the main
 * looper idles, when the rewarded ad's reward arrives. On a finishing page it still runs once, and
 * a later pause and resume does not run it again.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import make.more.r2d2.cellular_z.ManifestProviders;

/** The ad gate a non-member's export goes through: the action runs once per request, after the rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void actionRunsOncePerRequestAfterTheAdOrWhenNoAdCanShow() throws Exception {
        // The providers go in before the activity is built, because the activity depends on the
        // lifecycle setup they perform.
        ManifestProviders.install();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        ActivityController<NmeaActivity> page = Robolectric.buildActivity(NmeaActivity.class).setup();
        AtomicInteger runs = new AtomicInteger();
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        page.get().showAdOrRun(runs::incrementAndGet); // no SIM: no ad
        assertEquals(1, runs.get());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Requests 2 and 3 each leave the count one behind until the looper idles, then bring it
        // level with the request number.
        for (int request = 2; request <= 3; request++) {
            page.get().showAdOrRun(runs::incrementAndGet);
            assertEquals("waits for the ad's reward", request - 1, runs.get());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(request, runs.get());
        }
        page.get().showAdOrRun(runs::incrementAndGet);
        page.get().finish(); // the ad cannot show over a finishing page: the action still runs, once
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, runs.get());
        // A pause and resume afterwards must not replay a completed request, so the count stays at
        // 4.
        page.pause().resume();
        assertEquals(4, runs.get());
    }
}
