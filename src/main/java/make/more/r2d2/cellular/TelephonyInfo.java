/*
 * Wraps TelephonyManager so that every query returns either the platform's answer or a fixed
 * fallback, never an exception: each call goes through get, which catches anything thrown. Slot
 * queries use the default manager. Subscription queries go through sub, which keeps one manager
 * built for the last subscription id asked for. IMSIs are cached in a map shared by all instances
 * until clearSubscriberIdCache empties it.
 */
package make.more.r2d2.cellular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TelephonyManager per slot and per subscription. Every getter answers null (a number getter 0,
 * UNKNOWN or IDLE) where the platform refuses, e.g. with a SecurityException, or lacks the call.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyInfo {
    /** The default manager, not bound to a subscription. */
    public TelephonyManager telephonyManager;
    // Built lazily for subId and replaced when another id is asked for, so alternating between two
    // ids rebuilds it on every switch.
    private TelephonyManager subManager;
    private int subId;
    /** IMSI by subscription id, kept once read until the subscriptions change. */
    private static final Map<Integer, String> subscriberIds = new HashMap<>();
    private static final String[] TYPE_NAMES = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
            "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM",
            "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};

    private interface Call<T> {
        T call();
    }

    private static <T> T get(Call<T> call) {
        try {
            return call.call();
        } catch (Throwable e) { // SecurityException, or NoSuchMethodError below the call's API level
            return null;
        }
    }

    // The lambda boxes a primitive result, so null here only means the call threw.
    private static int getInt(Call<Integer> call, int refused) {
        Integer value = get(call);
        return value != null ? value : refused;
    }

    public TelephonyInfo(Context context) {
        // -1 makes sub fall back to the default manager.
        this(context, -1);
    }

    public TelephonyInfo(Context context, int subId) {
        telephonyManager = getTelephonyManager(context);
        this.subId = subId;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static void clearSubscriberIdCache() {
        synchronized (subscriberIds) {
            subscriberIds.clear();
        }
    }

    /** The name of a TelephonyManager.NETWORK_TYPE_* code, "UNKNOWN" for any other. */
    public static String getNetworkTypeName(int type) {
        // Indexes TYPE_NAMES by the code: 13 gives "LTE" and 20 gives "NR"; a negative code, or 21
        // and up, gives "UNKNOWN".
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "UNKNOWN";
    }

    /** The manager of the subscription; the default one for an invalid id or below API 24. */
    private TelephonyManager sub(int subId) {
        // createForSubscriptionId exists only from API 24.
        if (subId < 0 || Build.VERSION.SDK_INT < 24) return telephonyManager;
        if (subManager == null || subId != this.subId) {
            subManager = telephonyManager.createForSubscriptionId(subId);
            this.subId = subId;
        }
        return subManager;
    }

    /** A list the caller may change. */
    public List<CellInfo> getAllCellInfo() {
        List<CellInfo> cellInfos = get(() -> telephonyManager.getAllCellInfo());
        // Copied so that changes by the caller do not reach the platform's list; null when the
        // call is refused.
        return cellInfos != null ? new ArrayList<>(cellInfos) : null;
    }

    public int getPhoneCount() {
        // getPhoneCount is missing below API 23, so a single slot is assumed there.
        return Build.VERSION.SDK_INT < 23 ? 1 : getInt(() -> telephonyManager.getPhoneCount(), 1);
    }

    public String getDeviceId(int slotIndex) {
        return get(() -> telephonyManager.getDeviceId(slotIndex));
    }

    public String getImei(int slotIndex) {
        return get(() -> telephonyManager.getImei(slotIndex));
    }

    public String getMeid(int slotIndex) {
        return get(() -> telephonyManager.getMeid(slotIndex));
    }

    public int getSimState(int slotIndex) {
        // Below API 26, slotIndex is ignored and the default SIM's state is returned.
        return getInt(() -> Build.VERSION.SDK_INT >= 26 ? telephonyManager.getSimState(slotIndex)
                : telephonyManager.getSimState(), TelephonyManager.SIM_STATE_UNKNOWN);
    }

    public ServiceState getServiceState(int subId) {
        return get(() -> sub(subId).getServiceState());
    }

    public String getSubscriberId(int subId) {
        // Locked because the map is static and shared by every instance. Only a non-null IMSI is
        // stored, so a refused read is tried again on the next call.
        synchronized (subscriberIds) {
            String imsi = subscriberIds.get(subId);
            if (imsi == null) {
                imsi = get(() -> sub(subId).getSubscriberId());
                if (imsi != null) subscriberIds.put(subId, imsi);
            }
            return imsi;
        }
    }

    public String getLine1Number(int subId) {
        return get(() -> sub(subId).getLine1Number());
    }

    /** Hidden platform call, reached by reflection. */
    public String getMsisdn(int subId) {
        // Uses the default manager and passes subId as an Integer, which ReflectionUtil matches to
        // an int parameter. A missing method yields null, and a non-string result throws inside
        // get and also yields null.
        return get(() -> (String) ReflectionUtil.invokeInstance(telephonyManager, "getMsisdn", subId));
    }

    public String getSimOperator(int subId) {
        return get(() -> sub(subId).getSimOperator());
    }

    public String getSimOperatorName(int subId) {
        return get(() -> sub(subId).getSimOperatorName());
    }

    public String getNetworkOperator(int subId) {
        return get(() -> sub(subId).getNetworkOperator());
    }

    public String getNetworkOperatorName(int subId) {
        return get(() -> sub(subId).getNetworkOperatorName());
    }

    public boolean isNetworkRoaming(int subId) {
        // A refused call counts as not roaming.
        return Boolean.TRUE.equals(get(() -> sub(subId).isNetworkRoaming()));
    }

    public int getNetworkType(int subId) {
        return getInt(() -> sub(subId).getNetworkType(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    public int getDataNetworkType(int subId) {
        return getInt(() -> sub(subId).getDataNetworkType(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    public int getVoiceNetworkType(int subId) {
        return getInt(() -> sub(subId).getVoiceNetworkType(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    public int getCallState(int subId) {
        // A refused call reports no call activity.
        return getInt(() -> sub(subId).getCallState(), TelephonyManager.CALL_STATE_IDLE);
    }
}
