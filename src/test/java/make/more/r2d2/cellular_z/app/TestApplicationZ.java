package make.more.r2d2.cellular_z.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's part of installing the app: Robolectric takes this class (its "Test" + application
 * name rule) in place of ApplicationZ and, before the app's own code runs, gives the package the
 * project's signing certificate (src/main/signing-certificate.der), as a phone does at install.
 * A run may also restore the app's cached remote config (the start's second argument), as app data
 * a phone keeps from an earlier run.
 */
public class TestApplicationZ extends ApplicationZ {
    @Override
    protected void attachBaseContext(Context base) {
        try {
            shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).signatures =
                new Signature[] {new Signature(Files.readAllBytes(Paths.get("src/main/signing-certificate.der")))};
            String config = System.getProperty("launch.config", "");
            if (!config.isEmpty()) {
                base.getSharedPreferences("InitConfig", MODE_PRIVATE).edit()
                        .putString("InitConfig", new String(Files.readAllBytes(Paths.get(config)), "UTF-8")).commit();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }
}
