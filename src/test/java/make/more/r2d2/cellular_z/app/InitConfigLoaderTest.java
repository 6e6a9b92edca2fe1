/*
 * Checks how InitConfigLoader uses the config text cached under SharedPreferences "InitConfig" for
 * the speed test URL, the QQ group text, the default values and the update prompt. cache() stores
 * a text and clears the loader's static prefs and config, so the next getter parses the new text
 * rather than the one read before. offered() runs the update check on an activity and returns a
 * prompt only when a new UpdateAlertDialog is showing. The first test runs the full app start, the
 * second covers fallbacks and overrides, and the third covers whether the store app is present,
 * the version, and the cancelable window.
 */
package make.more.r2d2.cellular_z.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.HelpActivity;
import make.more.r2d2.cellular_z.view.UpdateAlertDialog;

/** The remote config as cached in SharedPreferences "InitConfig"; no server answers here. */
@RunWith(RobolectricTestRunner.class)
public class InitConfigLoaderTest {

    /** The cached text a former run fetched, as this process starts with it; the store app installed or not. */
    private static void cache(String json, boolean store) {
        // commit() writes synchronously, so the text is in place before the loader reads it again.
        RuntimeEnvironment.getApplication().getSharedPreferences("InitConfig", 0).edit().putString("InitConfig", json).commit();
        // With the static fields cleared, the next getter re-reads the preferences; otherwise a
        // config parsed earlier in the same test would be used.
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "prefs", null);
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "config", null);
        // Passing false installs nothing and removes nothing, so a store package installed by an
        // earlier call in the same test stays.
        if (store) {
            PackageInfo vending = new PackageInfo();
            vending.packageName = "com.android.vending";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vending);
        }
    }

    private static UpdateAlertDialog offered(Activity act) {
        // Recording the latest dialog first keeps a prompt shown by an earlier check from being
        // taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        InitConfigLoader.getQqGroup(); // the app reads its config at start, before Monitor checks for an update
        InitConfigLoader.checkUpdate(act);
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog differs from the one before, is an
        // UpdateAlertDialog, and is showing.
        return d != before && d instanceof UpdateAlertDialog && d.isShowing() ? (UpdateAlertDialog) d : null;
    }

    @Test
    public void cachedConfigGivesSpeedTestQqGroupAndTheUpdatePrompt() throws Exception {
        cache("{\"speed_gg\":\"http://127.0.0.1:8/speed\",\"qq_group\":\"12345\",\"version\":{\"play\":99,"
                + "\"cancelable_min\":90,\"cancelable_max\":98,\"info_en\":\"Faster maps\"}}", false); // the phone has the store app
        // The 2.5 s wait gives the start time to read the config and show the prompt.
        Launch phone = new Launch().exec("grant").exec("start").exec("wait 2500");
        UpdateAlertDialog update = null;
        // If several prompts were shown, the last one is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateAlertDialog) update = (UpdateAlertDialog) d;
        assertEquals("Faster maps", ((TextView) update.findViewById(R.id.tv_alert_desc)).getText().toString());
        // The right button opens the store listing, which the screen then shows as a VIEW intent
        // to the store package with a market link.
        update.findViewById(R.id.btn_alert_right).performClick();
        phone.exec("wait 100");
        assertTrue(phone.screen(), phone.screen().contains("VIEW to=com.android.vending type=null data=market://details?id=make.more.r2d2.cellular_z.play"));
        phone.exec("click btn_about");
        // The qq_group value is shown after a fixed "QQ group: " prefix.
        assertEquals("QQ group: 12345", ((TextView) phone.top().findViewById(R.id.tv_qq_group)).getText().toString());
        String screen = phone.exec("back").exec("click btn_speed").screen();
        // The speed button opens a WebView at the configured speed_gg URL.
        assertTrue(screen, screen.contains("(WebView) http://127.0.0.1:8/speed"));
    }

    @Test
    public void missingOrBrokenFieldsFallBackToDefaults() {
        // No cached text, text that does not parse, and an empty bmob_domain with an empty map all
        // give the same defaults.
        for (String json : new String[] {null, "{", "{\"bmob_domain\":\"\",\"map\":{}}"}) {
            cache(json, false);
            assertEquals("https://api.backend.example/8/", InitConfigLoader.getBmobDomainUrl());
            assertEquals("https://speedtest.example/", InitConfigLoader.getSpeedGgUrl());
            assertEquals("100000001", InitConfigLoader.getQqGroup());
            assertEquals("s", InitConfigLoader.getLocCode());
            assertTrue(InitConfigLoader.isBoxAdEnabled());
            assertFalse(InitConfigLoader.isAuditPassed());
        }
        // Set fields override the defaults: a map gg of "baidu" turns the box ad off, and this
        // auditing entry makes isAuditPassed true.
        cache("{\"bmob_domain\":\"http://127.0.0.1:9/\",\"loc_all\":\"b\",\"map\":{\"gg\":\"baidu\"},\"auditing\":{\"gg\":\"6.4.7\"}}", false);
        assertEquals("http://127.0.0.1:9/", InitConfigLoader.getBmobDomainUrl());
        assertEquals("b", InitConfigLoader.getLocCode());
        assertFalse(InitConfigLoader.isBoxAdEnabled());
        assertTrue(InitConfigLoader.isAuditPassed());
    }

    @Test
    public void updateIsOfferedForANewerVersionWithTheStoreCancelableOnlyInsideTheWindow() {
        // A real activity hosts the dialog that checkUpdate shows.
        Activity act = Robolectric.setupActivity(HelpActivity.class);
        cache("{\"version\":{\"play\":99,\"cancelable_min\":90,\"cancelable_max\":98}}", false);
        assertNull(offered(act)); // no store app
        cache("{\"version\":{\"play\":98,\"cancelable_min\":90,\"cancelable_max\":98}}", true);
        // A play version of 98 gets no prompt, while 99 in the next config does.
        assertNull(offered(act)); // not newer
        cache("{\"version\":{\"play\":99,\"cancelable_min\":90,\"cancelable_max\":98}}", true);
        UpdateAlertDialog update = offered(act);
        // Inside the 90–98 window the prompt keeps its left (cancel) button.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_alert_left).getVisibility());
        update.dismiss();
        assertNull(offered(act)); // a cancelable prompt waits 12 hours
        cache("{\"version\":{\"play\":99,\"cancelable_min\":99,\"cancelable_max\":120}}", true);
        // With the new window, the wait after the dismissal does not hold back the prompt.
        assertNotNull(update = offered(act)); // outside the window: offered again, with no way to cancel
        assertEquals(View.GONE, update.findViewById(R.id.btn_alert_left).getVisibility());
    }
}
