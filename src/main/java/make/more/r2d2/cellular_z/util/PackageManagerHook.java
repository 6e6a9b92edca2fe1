package make.more.r2d2.cellular_z.util;

import android.content.Context;

import java.io.File;

/**
 * Anti-hook check: ends the process when files of a hook framework (Xposed, Substrate, Frida)
 * are present on the device; with none it does nothing.
 */
public class PackageManagerHook {
    private static final String[] HOOK_FILES = {
            "/system/framework/XposedBridge.jar",
            "/system/lib/libxposed_art.so",
            "/system/lib64/libxposed_art.so",
            "/system/lib/libsubstrate.so",
            "/system/lib/libsubstrate-dvm.so",
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
    };

    public static void checkHookFiles(Context context) {
        for (String path : HOOK_FILES) {
            if (new File(path).exists()) {
                System.exit(0);
            }
        }
    }
}
