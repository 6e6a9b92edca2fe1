/*
 * Reads every activity the package declares, skips the LAN scan, and opens each through setup()
 * with an explicit intent. A screen passes when its content view has a child and every View field
 * declared on its own app classes is non-null after setup. Failures, assertion ones included since
 * Throwable is caught, are gathered so one run names every screen that fails, and the empty-string
 * check at the end prints them all.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import make.more.r2d2.cellular_z.ManifestProviders;

/** Every declared activity but the LAN scan (ArpActivity) opens by intent: layout inflated, views bound. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Providers are installed and the location and phone-state permissions granted before any
        // screen starts, so setup runs with them held.
        ManifestProviders.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith(".ArpActivity")) continue;
            Intent intent = new Intent().setClassName(app, info.name);
            // Playback needs a track file as its data; a header-only CSV with TIME, LATITUDE,
            // LONGITUDE and RSRP gives it one with no rows.
            if (info.name.endsWith(".MapPlayBackActivity")) { // as the cache file list opens a track
                File csv = new File(app.getFilesDir(), "track.CSV");
                Files.write(csv.toPath(), "TIME,LATITUDE,LONGITUDE,RSRP\n".getBytes());
                intent.setData(Uri.fromFile(csv));
            }
            try {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                assertTrue("no layout", content.getChildCount() > 0);
                // Walks up from the activity's class only while the name is under make.more., so
                // fields of framework base classes such as Activity are not checked.
                for (Class<?> c = activity.getClass(); c.getName().startsWith("make.more."); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (View.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            assertNotNull("unbound " + f.getName(), f.get(activity));
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                failed.append('\n').append(info.name).append(" does not open: ").append(e);
            }
        }
        assertEquals("", failed.toString());
    }
}
