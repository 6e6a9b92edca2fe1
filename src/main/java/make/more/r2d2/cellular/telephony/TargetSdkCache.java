/*
 * Looks up the app's own target SDK version from its PackageInfo and keeps it in a static field.
 * CellInfoUtils can then compare it with API 28 on each call without querying the package manager
 * again.
 */
package make.more.r2d2.cellular.telephony;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class TargetSdkCache {
    /**
     * -1 means not loaded yet; only a positive value is cached, so a failed lookup is retried on
     * the next call.
     */
    private static int cachedTargetSdk = -1;

    public static int getTargetSdk(Context context) {
        if (cachedTargetSdk > 0)
            return cachedTargetSdk;
        
        int targetSdk = -1;
        try {
            PackageInfo savePackage = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (savePackage != null) {
                targetSdk = savePackage.applicationInfo.targetSdkVersion;
                cachedTargetSdk = targetSdk;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns -1 when the lookup fails, which sends CellInfoUtils to its reflection branch.
        return targetSdk;
    }
}
