/*
 * Reads the cell ID, MCC and MNC from a CellInfo. When both the app's target SDK (from
 * TargetSdkCache) and the device are at API 28 or higher, each method picks the typed CellIdentity
 * getter by CellInfo subclass. Otherwise it reads a named field through ReflectionUtil. CDMA
 * cells, NR cells on API 28, unknown types and any exception from the typed getters all give null.
 */
package make.more.r2d2.cellular.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;

import make.more.r2d2.cellular.ReflectionUtil;

public class CellInfoUtils {
    public static Number getCellId(Context context, CellInfo info) {
        Number ci;
        // Both the target SDK and the running API level must be at least 28; if either is lower,
        // the reflection branch is used.
        if (TargetSdkCache.getTargetSdk(context) >= 28 && Build.VERSION.SDK_INT >= 28) {
            try {
                if (info instanceof CellInfoGsm) {
                    ci = ((CellInfoGsm)info).getCellIdentity().getCid();
                } else if (info instanceof CellInfoWcdma) {
                    ci = ((CellInfoWcdma)info).getCellIdentity().getCid();
                } else if (info instanceof CellInfoCdma) {
                    // CDMA identities are not read here, so they give null.
                    ci = null;
                } else if (info instanceof CellInfoLte) {
                    ci = ((CellInfoLte)info).getCellIdentity().getCi();
                } else if (Build.VERSION.SDK_INT <= 28 || !(info instanceof CellInfoNr) || !(((CellInfoNr)info).getCellIdentity() instanceof CellIdentityNr)) {
                    ci = null;
                } else {
                    // getNci returns a long, so NR IDs come back as Long while the other types
                    // give Integer.
                    ci = ((CellIdentityNr)((CellInfoNr)info).getCellIdentity()).getNci();
                }
            } catch (Exception et) {
                et.printStackTrace();
                ci = null;
            }
        } else {
            // Reads a field named "Ci" through ReflectionUtil; its result is returned as is.
            ci = ReflectionUtil.readNumberField(info, "Ci");
        }
        return ci;
    }

    public static String getCellMcc(Context context, CellInfo info) {
        String mcc;
        if (TargetSdkCache.getTargetSdk(context) >= 28 && Build.VERSION.SDK_INT >= 28) {
            try {
                if (info instanceof CellInfoGsm) {
                    mcc = ((CellInfoGsm)info).getCellIdentity().getMccString();
                } else if (info instanceof CellInfoWcdma) {
                    mcc = ((CellInfoWcdma)info).getCellIdentity().getMccString();
                } else if (info instanceof CellInfoCdma) {
                    mcc = null;
                } else if (info instanceof CellInfoLte) {
                    mcc = ((CellInfoLte)info).getCellIdentity().getMccString();
                } else if (Build.VERSION.SDK_INT <= 28 || !(info instanceof CellInfoNr) || !(((CellInfoNr)info).getCellIdentity() instanceof CellIdentityNr)) {
                    mcc = null;
                } else {
                    mcc = ((CellIdentityNr)((CellInfoNr)info).getCellIdentity()).getMccString();
                }
            } catch (Exception et) {
                et.printStackTrace();
                mcc = null;
            }
        } else {
            // Reads a field named "Mcc" through ReflectionUtil.
            mcc = ReflectionUtil.readStringField(info, "Mcc");
        }
        return mcc;
    }

    /**
     * Follows the same branch order and null cases as getCellMcc, reading MNC values or the "Mnc"
     * field.
     */
    public static String getCellMnc(Context context, CellInfo info) {
        String mnc;
        if (TargetSdkCache.getTargetSdk(context) >= 28 && Build.VERSION.SDK_INT >= 28) {
            try {
                if (info instanceof CellInfoGsm) {
                    mnc = ((CellInfoGsm)info).getCellIdentity().getMncString();
                } else if (info instanceof CellInfoWcdma) {
                    mnc = ((CellInfoWcdma)info).getCellIdentity().getMncString();
                } else if (info instanceof CellInfoCdma) {
                    mnc = null;
                } else if (info instanceof CellInfoLte) {
                    mnc = ((CellInfoLte)info).getCellIdentity().getMncString();
                } else if (Build.VERSION.SDK_INT <= 28 || !(info instanceof CellInfoNr) || !(((CellInfoNr)info).getCellIdentity() instanceof CellIdentityNr)) {
                    mnc = null;
                } else {
                    mnc = ((CellIdentityNr)((CellInfoNr)info).getCellIdentity()).getMncString();
                }
            } catch (Exception et) {
                et.printStackTrace();
                mnc = null;
            }
        } else {
            mnc = ReflectionUtil.readStringField(info, "Mnc");
        }
        return mnc;
    }
}
