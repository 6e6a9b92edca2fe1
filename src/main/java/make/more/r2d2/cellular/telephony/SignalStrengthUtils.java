/*
 * Reads LTE RSRQ, RSSNR and RSSI from a CellSignalStrengthLte. It calls the public getters where
 * the running API level has them and otherwise reads fields through ReflectionUtil. A null input
 * gives null.
 */
package make.more.r2d2.cellular.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellSignalStrengthLte;

import make.more.r2d2.cellular.ReflectionUtil;

public class SignalStrengthUtils {
    public static Number getRsrq(CellSignalStrengthLte signalStrength) {
        Number rsrq = null;
        if (signalStrength == null) {
            return null;
        }
        // The two branches split at API 26, so every API level takes one of them.
        if (Build.VERSION.SDK_INT >= 26) {
            rsrq = signalStrength.getRsrq();
        } else if (Build.VERSION.SDK_INT <= 25) {
            rsrq = ReflectionUtil.readNumberField(signalStrength, "Rsrq");
        }
        return rsrq;
    }

    public static Number getRssnr(CellSignalStrengthLte signalStrength) {
        Number rssnr = null;
        if (signalStrength == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            rssnr = signalStrength.getRssnr();
        } else if (Build.VERSION.SDK_INT <= 25) {
            rssnr = ReflectionUtil.readNumberField(signalStrength, "Rssnr");
        }
        return rssnr;
    }

    @SuppressLint("NewApi")
    public static Number getRssi(Context context, CellSignalStrengthLte signalStrength) {
        if (signalStrength == null) {
            return null;
        } else if (Build.VERSION.SDK_INT > 28) {
            return signalStrength.getRssi();
        } else if (Build.VERSION.SDK_INT == 28) {
            try {
                // probe that getRssi exists before calling it
                CellSignalStrengthLte.class.getMethod("getRssi");
                return signalStrength.getRssi();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also the path for every API level below 28.
        return ReflectionUtil.readNumberField(signalStrength, "mSignalStrength");
    }
}
