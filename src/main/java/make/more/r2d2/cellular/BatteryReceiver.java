/*
 * Turns each battery broadcast into static fields that any code can read later: level as a
 * percent, voltage in volts, temperature in degrees, and status, health and power source as words.
 * The device's design capacity comes from a hidden platform class reached by reflection, and is
 * kept once a positive value is found. batteryStatus is built last, from level and status.
 */
package make.more.r2d2.cellular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last ACTION_BATTERY_CHANGED broadcast in static fields.
 */
public class BatteryReceiver extends BroadcastReceiver {
    /** "level% status", as CellularState reports it. */
    public static String batteryStatus;
    /**
     * Set on each broadcast; technology stays null when the intent carries no such extra.
     */
    public static String status, technology, health, powerSource;
    /** Percent. */
    public static int level;
    /** Volts. */
    public static float voltage;
    /** Degrees Celsius; -100 or lower is unknown. */
    public static float temperature = -100;
    /** Design capacity in mAh; 0 is unknown. */
    public static double capacity;

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division scales the raw level to percent: level 45 of scale 50 gives 90, and 1
        // of 3 gives 33. A scale of zero or less gives 0 rather than dividing by it.
        level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        // The extra is in millivolts, so 3850 gives 3.85.
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;
        // The extra is in tenths of a degree, so 287 gives 28.7. A missing extra falls back to
        // -1000, which gives -100, the unknown value.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1000) / 10f;
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            case BatteryManager.BATTERY_STATUS_CHARGING: status = "Charging"; break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING: status = "Discharging"; break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: status = "Not charging"; break;
            case BatteryManager.BATTERY_STATUS_FULL: status = "Full"; break;
            default: status = "Unknown";
        }
        switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            case BatteryManager.BATTERY_HEALTH_GOOD: health = "Good"; break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT: health = "Overheat"; break;
            case BatteryManager.BATTERY_HEALTH_DEAD: health = "Dead"; break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: health = "Over voltage"; break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: health = "Failure"; break;
            case BatteryManager.BATTERY_HEALTH_COLD: health = "Cold"; break;
            default: health = "Unknown";
        }
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC: powerSource = "AC"; break;
            case BatteryManager.BATTERY_PLUGGED_USB: powerSource = "USB"; break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS: powerSource = "Wireless"; break;
            default: powerSource = "Battery";
        }
        // Must come after the status switch, whose result it reads.
        batteryStatus = level + "% " + status;
        // A failed lookup leaves 0, so the next broadcast tries again; once the capacity is
        // positive it is never read again.
        if (capacity <= 0) {
            // The platform's power profile, a hidden class, holds the design capacity.
            try {
                Object profile = Class.forName("com.android.internal.os.PowerProfile")
                        .getConstructor(Context.class).newInstance(context);
                Object mAh = ReflectionUtil.invokeInstance(profile, "getBatteryCapacity");
                capacity = mAh instanceof Number ? ((Number) mAh).doubleValue() : 0;
            } catch (Throwable e) {
                capacity = 0;
            }
        }
    }
}
