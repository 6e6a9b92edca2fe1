package make.more.r2d2.cellular_z.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Permission and device state checks. The collectors need location (cells and GPS) and phone
 * state (SIM, identity).
 */
public class AppStateUtil {
    public static final int permissionRequestCode = 1001;

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (!granted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, permissionRequestCode);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Device ids are read only with the phone state permission. */
    public static boolean isIdentityAllowed(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Cell data needs both phone state and fine location. */
    public static boolean isCellularAllowed(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE) && granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Whether the system reports any cell at all; false on devices that keep cell info back. */
    public static boolean isCellSupported(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            return cells != null && !cells.isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean canCollect(Context context) {
        return isCellularAllowed(context);
    }
}
