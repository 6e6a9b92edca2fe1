/*
 * Pulls MCC, MNC, phone number and carrier name from an object that may be a SubscriptionInfo. Any
 * other object, or an API level of 21 or lower, gives null. The number and carrier-name reads also
 * return null if the call throws.
 */
package make.more.r2d2.cellular.telephony;

import android.os.Build;
import android.telephony.SubscriptionInfo;

public class SubscriptionUtils {
    public static Number getMcc2(Object info) {
        Number mcc = null;
        if (Build.VERSION.SDK_INT > 21 && (info instanceof SubscriptionInfo)) {
            // The int from getMcc is boxed to an Integer.
            mcc = ((SubscriptionInfo)info).getMcc();
        }
        return mcc;
    }

    public static Number getMnc2(Object info) {
        Number mnc = null;
        if (Build.VERSION.SDK_INT > 21 && (info instanceof SubscriptionInfo)) {
            mnc = ((SubscriptionInfo)info).getMnc();
        }
        return mnc;
    }

    public static String getNumber2(Object info) {
        String s = null;
        if (Build.VERSION.SDK_INT > 21 && (info instanceof SubscriptionInfo)) {
            try {
                s = ((SubscriptionInfo)info).getNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public static String getCarrierName2(Object info) {
        String s = null;
        if (Build.VERSION.SDK_INT > 21 && (info instanceof SubscriptionInfo)) {
            try {
                // A null carrier name throws on toString; the exception is caught and null is
                // returned.
                s = ((SubscriptionInfo)info).getCarrierName().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
