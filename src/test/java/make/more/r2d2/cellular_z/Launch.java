/*
 * Runs the app in Robolectric and lets a line-based script play both the phone and its user,
 * printing what the screen shows. main passes the script and config paths as system properties and
 * runs the single @Test through JUnit. run reads commands one by one, and exec handles each and
 * then calls settle. settle advances the main looper in 50 ms steps, follows the services and
 * activities the app starts and finishes, and draws a frame. The fields hold the phone state the
 * commands share: activity stack, subscriptions, cells per slot, Wi-Fi scans, pending result
 * requests and intents handed to other apps.
 */
package make.more.r2d2.cellular_z;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.WifiScanResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host: runs the app under Robolectric as a phone runs it, and lets a script act as the phone
 * (SIMs, cells, Wi-Fi, GPS, battery, files, sensors, intents) and as its user (clicks, typing,
 * dialogs, back, waiting), printing what the app shows. It holds no app logic.
 *   mvn -q test-compile exec:java -Dexec.args=script.txt   (no argument: commands from stdin)
 * Commands are listed in the README. main() runs this class's one @Test through JUnit; the
 * script path travels as a system property, since Robolectric loads the class again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h780dp-xhdpi")
public class Launch {

    public static void main(String[] args) {
        // Empty when no argument is given, in which case run reads commands from standard input.
        System.setProperty("launch.script", args.length > 0 ? args[0] : "");
        System.setProperty("launch.config", args.length > 1 ? args[1] : "");
        org.junit.runner.Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) {
            System.out.println("ERROR: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        // Robolectric's main thread is not a daemon: exit, or exec:java waits for it forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    /**
     * Activity controllers in launch order. The last one is the foreground activity, and it is the
     * only one left resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<SubscriptionInfo> subs = new ArrayList<>();
    /**
     * Cells added by cell commands, per slot, with the serving cell kept first.
     */
    private final Map<Integer, List<CellInfo>> cells = new HashMap<>();
    /**
     * Intents the app started for activities outside this package. show prints them and then
     * clears the list.
     */
    public final List<Intent> handedOut = new ArrayList<>();
    private final List<ScanResult> scans = new ArrayList<>();
    /**
     * The pick command answers the most recent entry.
     */
    private final List<Object[]> pending = new ArrayList<>(); // {activity, intent} awaiting a result
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new HashMap<>();
    private final Map<Activity, Object[]> callers = new HashMap<>(); // an app activity started for a result -> {asker, intent}

    public Launch() throws Exception {
        ManifestProviders.install();
        shadowOf(tm).setPhoneCount(2);
        // INVALID_SUBSCRIPTION_ID gets a plain manager. Subscriptions 1 and 2 get the radios of
        // slots 0 and 1, which read their cells from the cells map.
        for (int sub : new int[] {SubscriptionManager.INVALID_SUBSCRIPTION_ID, 1, 2}) { // a phone answers for any subscription
            shadowOf(tm).setTelephonyManagerForSubscriptionId(sub, sub > 0 ? radio(sub - 1) : ReflectionHelpers.callConstructor(TelephonyManager.class,
                    ClassParameter.from(Context.class, app), ClassParameter.from(int.class, sub)));
        }
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 6L << 30 is 6 GiB of total memory, and 5L << 29 is 2.5 GiB available.
        memory.totalMem = 6L << 30;
        memory.availMem = 5L << 29;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 24, 1 << 22, 1 << 22); // 64 GB, 16 GB free
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath()); // the primary volume, as the platform lists it
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT); // all-files access follows the permission (grant / deny)
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        otherApp("com.android.settings", "com.android.settings.applications.InstalledAppDetails", android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"); // the phone's Settings app
        otherApp("com.example.maps", "com.example.maps.MapActivity", Intent.ACTION_VIEW, "geo"); // a maps app that opens geo: addresses
        otherApp("com.android.vending", "com.android.vending.StoreActivity", Intent.ACTION_VIEW, "market"); // the store app this flavour is for: market: links
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY}) { // the sensors `sensor` feeds
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(type));
        }
    }

    /** Installs another app with an activity that takes this action on this scheme. */
    private void otherApp(String pkg, String activity, String action, String scheme) throws Exception {
        ComponentName c = new ComponentName(pkg, activity);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        // Implicit activity intents are resolved with the default category, so a filter without
        // CATEGORY_DEFAULT would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("launch.script", "");
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so scripts can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each command is echoed before it runs, so the output it causes follows it.
            System.out.println("> " + line);
            exec(line);
        }
    }

    /** Runs one command line, then lets the app settle: tests drive the app through this too. */
    public Launch exec(String line) throws Exception {
        // Splits on runs of whitespace. Commands that take free text, such as type and nmea, also
        // get the whole line to cut their text from.
        command(line.split("\\s+"), line);
        // Every command is followed by 100 ms of settling, so whatever it posted to the looper has
        // run before the next command.
        settle(100);
        return this;
    }

    public Activity top() {
        // Commands that need a screen fail with this message before the app is started.
        if (stack.isEmpty()) throw new IllegalStateException("no activity is open");
        return stack.get(stack.size() - 1).get();
    }

    private void command(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "start": {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                // Takes the first launcher activity of this package. If there is none, get(0)
                // throws.
                ResolveInfo ri = app.getPackageManager().queryIntentActivities(main, 0).get(0);
                launch(main.setClassName(app, ri.activityInfo.name));
                break;
            }
            case "grant":
            case "deny":
                // grant and deny share one handler. It also answers the foreground activity's
                // latest permission request.
                permissions(a[0].equals("grant"));
                break;
            case "sim": sim(a); break;
            case "cell": cell(a); break;
            case "wifi": wifi(a); break;
            case "scan":
                // Each scan adds to the list, and the manager gets a copy of all results so far.
                // The app then hears the results broadcast. Capabilities are always WPA2-PSK.
                scans.add(new WifiScanResultBuilder().setWifiSsid(android.net.wifi.WifiSsid.fromBytes(a[1].getBytes())).setBssid(a[2]).setRssi(Integer.parseInt(a[3]))
                        .setFrequency(Integer.parseInt(a[4])).setCapabilities("[WPA2-PSK-CCMP][ESS]").build());
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(scans));
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                break;
            case "gps": {
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(a[1]));
                l.setLongitude(Double.parseDouble(a[2]));
                // Altitude and accuracy are optional and default to 0 m and 5 m.
                l.setAltitude(a.length > 3 ? Double.parseDouble(a[3]) : 0);
                l.setAccuracy(a.length > 4 ? Float.parseFloat(a[4]) : 5);
                l.setTime(System.currentTimeMillis());
                // Elapsed realtime comes from the shadow clock, so code that compares a fix's age
                // with SystemClock sees a fresh fix.
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
                break;
            }
            case "sats": { // sats <svid>:<constellation>:<cn0>:<elevation>:<azimuth>[:used] ...
                android.location.GnssStatus.Builder b = new android.location.GnssStatus.Builder();
                for (int i = 1; i < a.length; i++) {
                    String[] s = a[i].split(":");
                    // addSatellite takes the constellation before the svid. A sixth
                    // colon-separated field of any value marks the satellite as used in the fix.
                    b.addSatellite(Integer.parseInt(s[1]), Integer.parseInt(s[0]), Float.parseFloat(s[2]), Float.parseFloat(s[3]),
                            Float.parseFloat(s[4]), true, true, s.length > 5, false, 0, false, 0);
                }
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(b.build());
                break;
            }
            case "nmea":
                // The sentence is everything from the first argument to the end of the line, so it
                // reaches the app unsplit.
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .simulateNmeaMessage(line.substring(line.indexOf(a[1])), System.currentTimeMillis());
                break;
            case "battery":
                // A sticky broadcast, so receivers registered later still get the latest state.
                // The scale is 100, so the level reads as a percentage.
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(a[1])).putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.parseInt(a[2]))
                        .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.parseInt(a[3]))
                        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                        .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
                break;
            case "push": {
                File to = device(a[2]);
                // Parent folders are created first, because Files.copy does not create them.
                to.getParentFile().mkdirs();
                Files.copy(new File(a[1]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            }
            case "pick": { // answers the app's latest request for a file, as the system picker does
                if (pending.isEmpty()) throw new IllegalStateException("no pending file request");
                Activity asker = (Activity) pending.get(pending.size() - 1)[0];
                // The asker is read before the entry is removed. Each pick answers one request,
                // newest first.
                Intent request = (Intent) pending.remove(pending.size() - 1)[1];
                shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(device(a[1]))));
                break;
            }
            case "sensor": {
                // An unknown sensor name gives -1, a type for which no sensor was added.
                int type = a[1].equals("accelerometer") ? Sensor.TYPE_ACCELEROMETER : a[1].equals("magnetometer")
                        ? Sensor.TYPE_MAGNETIC_FIELD : a[1].equals("gravity") ? Sensor.TYPE_GRAVITY : -1;
                SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = sm.getDefaultSensor(type);
                float[] v = {Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4])};
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
                break;
            }
            case "am": {
                // A leading dot is relative to the app's package, as with am start: ".Main"
                // becomes the package name followed by ".Main".
                String cls = a[1].startsWith(".") ? R.class.getPackage().getName() + a[1] : a[1];
                Intent intent = new Intent().setClassName(app, cls);
                for (int i = 2; i < a.length; i++) {
                    if (a[i].matches("--e[siz]")) { // typed, as am start's --es / --ei / --ez <key> <value>
                        // The typed form consumes the next two tokens, so the loop index skips
                        // over the key and the value.
                        String type = a[i], k = a[++i], v = a[++i];
                        if (type.equals("--es")) intent.putExtra(k, v);
                        else if (type.equals("--ei")) intent.putExtra(k, Integer.parseInt(v));
                        else intent.putExtra(k, Boolean.parseBoolean(v));
                        continue;
                    }
                    // Other arguments are key=value, split at the first '='. Values that parse as
                    // integers or booleans are put with that type; everything else goes in as a
                    // string.
                    String k = a[i].substring(0, a[i].indexOf('=')), v = a[i].substring(a[i].indexOf('=') + 1);
                    // stream and data do not become extras. They turn the intent into a CSV share
                    // or into a view of a device file.
                    if (k.equals("stream")) {
                        intent.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(device(v))).setType("text/csv");
                    } else if (k.equals("data")) {
                        intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(device(v)));
                    } else if (v.matches("-?\\d+")) {
                        intent.putExtra(k, Integer.parseInt(v));
                    } else if (v.equals("true") || v.equals("false")) {
                        intent.putExtra(k, Boolean.parseBoolean(v));
                    } else {
                        intent.putExtra(k, v);
                    }
                }
                launch(intent);
                break;
            }
            case "click": view(a[1]).performClick(); break;
            case "longclick": view(a[1]).performLongClick(); break;
            case "tap": { // a finger down and up: at x y of a view (tap <id> x y), or of the screen in a shot's pixels (tap x y)
                View v = a.length > 3 ? view(a[1]) : top().getWindow().getDecorView();
                float x = Float.parseFloat(a[a.length - 2]), y = Float.parseFloat(a[a.length - 1]);
                long t = SystemClock.uptimeMillis();
                // Down and up share one timestamp, so the tap has no duration. Coordinates are
                // relative to the receiving view.
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
                }
                break;
            }
            case "drag": { // drag <id> <x1> <y1> <x2> <y2>: a finger down at x1 y1 of a view, moved to x2 y2 in ten steps, then up
                View v = view(a[1]);
                float x1 = Float.parseFloat(a[2]), y1 = Float.parseFloat(a[3]), x2 = Float.parseFloat(a[4]), y2 = Float.parseFloat(a[5]);
                long t = SystemClock.uptimeMillis();
                // Sends twelve events 16 ms apart. Event 0 is the down at x1 y1. Events 1 to 10
                // are moves in tenths of the path, ending at x2 y2. Event 11 is the up, also at x2
                // y2, because f is capped at 1.
                for (int i = 0; i <= 11; i++) {
                    float f = Math.min(i, 10) / 10f;
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP
                            : MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
                }
                break;
            }
            // The text is the rest of the line after the first occurrence of the id, trimmed, so
            // it may contain spaces.
            case "type": ((TextView) view(a[1])).setText(line.substring(line.indexOf(a[1]) + a[1].length()).trim()); break;
            // Toggles the current checked state; it does not set a given one.
            case "check": ((CompoundButton) view(a[1])).setChecked(!((CompoundButton) view(a[1])).isChecked()); break;
            case "item": {
                View list = view(a[1]);
                int pos = Integer.parseInt(a[2]);
                if (list instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) list;
                    // The row is scrolled to and laid out before its view holder is fetched,
                    // because off-screen positions have no holder.
                    rv.scrollToPosition(pos);
                    settle(50);
                    rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
                } else if (list instanceof AbsListView) {
                    AbsListView lv = (AbsListView) list;
                    // Passes a fresh view from the adapter, not the row on screen.
                    lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
                } else { // a group of choices, such as radio buttons the app adds without ids
                    ((ViewGroup) list).getChildAt(pos).performClick();
                }
                break;
            }
            case "menu": shadowOf(top()).clickMenuItem(id(a[1])); break;
            case "dialog": {
                Dialog d = dialog();
                // Item and button clicks need an AlertDialog. Any word other than positive or
                // negative presses the neutral button.
                if (!(d instanceof AlertDialog)) throw new IllegalStateException("no open alert dialog");
                if (a[1].equals("item")) {
                    shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(a[2]));
                } else {
                    ((AlertDialog) d).getButton(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                            : a[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                }
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) {
                    // An open dialog over the foreground activity takes the back press first.
                    d.onBackPressed();
                    break;
                }
                Activity t = top(); // the back key, as the phone delivers it; the platform's back ends in the activity's own finish()
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) t.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                // If back left the activity finishing, the flag is reset and finish() is called on
                // it directly. follow() then removes the activity from the stack.
                if (t.isFinishing()) {
                    shadowOf(t).resetIsFinishing();
                    t.finish();
                }
                break;
            }
            case "wait": settle(Long.parseLong(a[1])); break;
            case "show": show(); break;
            case "shot": shot(a[1]); break;
            case "notification": shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(Integer.parseInt(a[1])).contentIntent.send(); break; // the user taps it
            default: throw new IllegalArgumentException("unknown command: " + a[0]);
        }
    }

    // ---- the phone ----

    private Object answered;

    private void permissions(boolean grant) {
        try {
            // grant gives every permission the manifest requests. deny revokes nothing already
            // granted; it only answers the pending request as denied.
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (grant) shadowOf(app).grantPermissions(asked);
            if (stack.isEmpty()) return;
            Activity act = top();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
            // answered remembers the last request replied to, so a repeated grant or deny does not
            // answer the same request twice.
            if (req != null && req != answered) {
                answered = req;
                int[] results = new int[req.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private TelephonyManager slotManager(int slot) {
        // Subscription ids are slot + 1 throughout, so slot 0 is subscription 1.
        return tm.createForSubscriptionId(slot + 1);
    }

    /** sim <slot> <mcc> <mnc> <operator> [iccid] [imsi] [msisdn]: a ready SIM with subscription id slot+1. */
    private void sim(String[] a) {
        int slot = Integer.parseInt(a[1]);
        // The PLMN is the MCC followed by the MNC, so 460 and 00 give 46000.
        String plmn = a[2] + a[3];
        subs.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setMcc(a[2]).setMnc(a[3])
                .setDisplayName(a[4]).setCarrierName(a[4]).setIccId(a.length > 5 ? a[5] : "")
                .setNumber(a.length > 7 ? a[7] : "").setCountryIso(a[2].equals("460") ? "cn" : "us").buildSubscriptionInfo());
        ShadowSubscriptionManager sm = shadowOf(app.getSystemService(SubscriptionManager.class));
        sm.setActiveSubscriptionInfos(subs.toArray(new SubscriptionInfo[0]));
        // The first SIM added becomes the default data, voice and general subscription. SIMs added
        // later leave the defaults unchanged.
        if (subs.size() == 1) {
            ShadowSubscriptionManager.setDefaultDataSubscriptionId(slot + 1);
            ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(slot + 1);
            ShadowSubscriptionManager.setDefaultSubscriptionId(slot + 1);
        }
        TelephonyManager sub = slotManager(slot);
        // The main manager mirrors this SIM only when slot 0 is the first SIM added.
        for (TelephonyManager t : slot == 0 && subs.size() == 1 ? new TelephonyManager[] {sub, tm} : new TelephonyManager[] {sub}) {
            shadowOf(t).setSimOperator(plmn);
            shadowOf(t).setSimOperatorName(a[4]);
            shadowOf(t).setNetworkOperator(plmn);
            shadowOf(t).setNetworkOperatorName(a[4]);
            shadowOf(t).setSimCountryIso(a[2].equals("460") ? "cn" : "us");
            shadowOf(t).setNetworkCountryIso(a[2].equals("460") ? "cn" : "us");
            shadowOf(t).setSimState(TelephonyManager.SIM_STATE_READY);
            // Trailing arguments are positional: ICCID at index 5, IMSI at 6 and number at 7.
            // Giving a number therefore needs both earlier arguments.
            if (a.length > 6) shadowOf(t).setSubscriberId(a[6]);
            if (a.length > 5) shadowOf(t).setSimSerialNumber(a[5]);
            if (a.length > 7) shadowOf(t).setLine1Number(a[7]);
        }
        shadowOf(tm).setSimState(slot, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setActiveModemCount(2);
        android.telephony.ServiceState service = new android.telephony.ServiceState(); // registered on its home network
        service.setState(android.telephony.ServiceState.STATE_IN_SERVICE);
        service.setOperatorName(a[4], a[4], plmn);
        shadowOf(sub).setServiceState(service);
    }

    /** cell <slot> <lte|nr|gsm|wcdma|cdma> [neighbour] key=value ...: keys name the builders' setters (sinr = rssnr for LTE). */
    private void cell(String[] a) throws Exception {
        int slot = Integer.parseInt(a[1]);
        boolean serving = true;
        Map<String, String> kv = new LinkedHashMap<>();
        // Any word starting with "neighbo" marks the cell as a neighbour. Other words are
        // key=value, with keys lowercased to match setter names.
        for (int i = 3; i < a.length; i++) {
            if (a[i].startsWith("neighbo")) serving = false;
            else kv.put(a[i].substring(0, a[i].indexOf('=')).toLowerCase(), a[i].substring(a[i].indexOf('=') + 1));
        }
        CellInfo info;
        int type;
        switch (a[2]) {
            case "lte":
                // The script's sinr key is renamed to rssnr before set() matches it against setter
                // names.
                if (kv.containsKey("sinr")) kv.put("rssnr", kv.remove("sinr"));
                // The identity and signal builders get the same map. Each takes only the keys that
                // match its own setters, and int setters with no key get UNAVAILABLE.
                info = CellInfoLteBuilder.newBuilder().setRegistered(serving)
                        .setCellIdentity(set(CellIdentityLteBuilder.newBuilder(), kv).build())
                        .setCellSignalStrength(set(CellSignalStrengthLteBuilder.newBuilder(), kv).build()).build();
                type = TelephonyManager.NETWORK_TYPE_LTE;
                break;
            case "nr":
                info = CellInfoNrBuilder.newBuilder().setRegistered(serving)
                        .setCellIdentity(set(CellIdentityNrBuilder.newBuilder(), kv).build())
                        .setCellSignalStrength(set(CellSignalStrengthNrBuilder.newBuilder(), kv).build()).build();
                type = TelephonyManager.NETWORK_TYPE_NR;
                break;
            case "gsm":
                info = CellInfoGsmBuilder.newBuilder().setRegistered(serving)
                        .setCellIdentity(set(CellIdentityGsmBuilder.newBuilder(), kv).build())
                        .setCellSignalStrength(set(CellSignalStrengthGsmBuilder.newBuilder(), kv).build()).build();
                type = TelephonyManager.NETWORK_TYPE_GSM;
                break;
            case "wcdma":
                info = CellInfoWcdmaBuilder.newBuilder().setRegistered(serving)
                        .setCellIdentity(set(CellIdentityWcdmaBuilder.newBuilder(), kv).build())
                        .setCellSignalStrength(set(CellSignalStrengthWcdmaBuilder.newBuilder(), kv).build()).build();
                type = TelephonyManager.NETWORK_TYPE_UMTS;
                break;
            case "cdma": { // no Robolectric builder: the platform's own (hidden) constructors
                // num() gives Integer.MAX_VALUE for any CDMA value the script leaves out.
                Class<?> i = int.class, s = String.class;
                Object id = ReflectionHelpers.callConstructor(android.telephony.CellIdentityCdma.class,
                        ClassParameter.from(i, num(kv, "nid")), ClassParameter.from(i, num(kv, "sid")), ClassParameter.from(i, num(kv, "bid")),
                        ClassParameter.from(i, num(kv, "lon")), ClassParameter.from(i, num(kv, "lat")), ClassParameter.from(s, null), ClassParameter.from(s, null));
                Object ss = ReflectionHelpers.callConstructor(android.telephony.CellSignalStrengthCdma.class,
                        ClassParameter.from(i, num(kv, "cdmadbm")), ClassParameter.from(i, num(kv, "cdmaecio")), ClassParameter.from(i, num(kv, "evdodbm")),
                        ClassParameter.from(i, num(kv, "evdoecio")), ClassParameter.from(i, num(kv, "evdosnr")));
                // The cell info is created empty, and its private identity and signal fields are
                // then set directly.
                info = ReflectionHelpers.callConstructor(android.telephony.CellInfoCdma.class);
                ReflectionHelpers.setField(info, "mCellIdentityCdma", id);
                ReflectionHelpers.setField(info, "mCellSignalStrengthCdma", ss);
                ReflectionHelpers.callInstanceMethod(info, "setRegistered", ClassParameter.from(boolean.class, serving));
                type = TelephonyManager.NETWORK_TYPE_1xRTT;
                break;
            }
            default: throw new IllegalArgumentException("cell type " + a[2]);
        }
        List<CellInfo> list = cells.computeIfAbsent(slot, k -> new ArrayList<>());
        if (serving) {
            // A new serving cell replaces any registered one and goes first in the list, where
            // location() reads it.
            list.removeIf(CellInfo::isRegistered);
            list.add(0, info);
            // The slot's network types follow its serving cell. Slot 0 also updates the main
            // manager.
            for (TelephonyManager t : new TelephonyManager[] {slotManager(slot), slot == 0 ? tm : null}) {
                if (t == null) continue;
                shadowOf(t).setNetworkType(type);
                shadowOf(t).setDataNetworkType(type);
                shadowOf(t).setVoiceNetworkType(type);
            }
        } else {
            list.add(info);
        }
        List<CellInfo> all = new ArrayList<>();
        // Cells of both slots are merged for the main manager, slot 0 first.
        for (int s = 0; s < 2; s++) all.addAll(cells.getOrDefault(s, new ArrayList<>()));
        shadowOf(tm).setAllCellInfo(all); // getAllCellInfo answers every radio's cells on any subscription's manager, as the platform does
        shadowOf(tm).setCallbackCellInfos(all);
        // Listeners for this slot's cell location hear the new serving cell's location, or null if
        // there is none.
        for (PhoneStateListener l : locating.getOrDefault(slot, new ArrayList<>())) l.onCellLocationChanged(location(slot));
    }

    private final Map<Integer, List<PhoneStateListener>> locating = new HashMap<>();

    /** A SIM's radio reports its own cells and cell location (Robolectric keeps one of each for every manager). */
    private TelephonyManager radio(int slot) {
        // An anonymous manager for subscription slot + 1. It reads the cells map at call time, so
        // later cell commands show without the app registering again.
        return new TelephonyManager(app, slot + 1) {
            // Returns a copy, so changes to the returned list do not touch the script's cells.
            @Override public List<CellInfo> getAllCellInfo() { return new ArrayList<>(cells.getOrDefault(slot, new ArrayList<>())); }
            // Runs the callback on the given executor with the current cells.
            @Override public void requestCellInfoUpdate(java.util.concurrent.Executor e, CellInfoCallback callback) { e.execute(() -> callback.onCellInfo(getAllCellInfo())); }
            @Override public void listen(PhoneStateListener l, int events) {
                List<PhoneStateListener> ls = locating.computeIfAbsent(slot, k -> new ArrayList<>());
                // Registering a listener again replaces its earlier entry. Events without
                // LISTEN_CELL_LOCATION, LISTEN_NONE included, remove it.
                ls.remove(l);
                if ((events & PhoneStateListener.LISTEN_CELL_LOCATION) != 0) ls.add(l);
                // A new listener hears the current cells and location at once.
                if ((events & PhoneStateListener.LISTEN_CELL_INFO) != 0) l.onCellInfoChanged(getAllCellInfo());
                if ((events & PhoneStateListener.LISTEN_CELL_LOCATION) != 0) l.onCellLocationChanged(location(slot));
                // The two events handled here are masked off before the rest go to the shadow.
                super.listen(l, events & ~(PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_CELL_LOCATION));
            }
        };
    }

    /** The serving cell's location, as the platform gives it from the cell identity. */
    private android.telephony.CellLocation location(int slot) {
        List<CellInfo> own = cells.getOrDefault(slot, new ArrayList<>());
        // Null when the slot has no cells or its first cell is not registered. Otherwise it is the
        // serving identity converted through its hidden asCellLocation.
        return own.isEmpty() || !own.get(0).isRegistered() ? null : ReflectionHelpers.callInstanceMethod(own.get(0).getCellIdentity(), "asCellLocation");
    }

    private static int num(Map<String, String> kv, String k) {
        // A missing key gives Integer.MAX_VALUE, the platform's value for unavailable.
        return kv.containsKey(k) ? Integer.parseInt(kv.get(k)) : Integer.MAX_VALUE;
    }

    /** Calls each setter of the builder whose name matches a key, with the value as its parameter type. */
    private static <B> B set(B builder, Map<String, String> kv) throws Exception {
        for (Method m : builder.getClass().getMethods()) {
            // A setter is matched by its lowercased name after "set", so setRsrp takes rsrp=-95.
            String v = m.getParameterCount() == 1 && m.getName().startsWith("set") ? kv.get(m.getName().substring(3).toLowerCase()) : null;
            Class<?> p = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : null;
            // setCellConnectionStatus is left at the builder's default.
            if (v == null && p == int.class && !m.getName().equals("setCellConnectionStatus")) v = String.valueOf(CellInfo.UNAVAILABLE); // what a radio does not report
            if (v == null) continue;
            // The value is parsed to int or long when the parameter needs it. Any other parameter
            // type receives the string.
            m.invoke(builder, p == int.class ? (Object) Integer.parseInt(v) : p == long.class ? (Object) Long.parseLong(v) : v);
        }
        return builder;
    }

    /** wifi <ssid> <bssid> <rssi> <mhz> [ip/prefix]: the connected network and its DHCP info. */
    private void wifi(String[] a) throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(a[1]);
        shadowOf(info).setBSSID(a[2]);
        shadowOf(info).setRssi(Integer.parseInt(a[3]));
        shadowOf(info).setFrequency(Integer.parseInt(a[4]));
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        String[] ip = (a.length > 5 ? a[5] : "127.0.0.2/8").split("/");
        shadowOf(info).setInetAddress(InetAddress.getByName(ip[0]));
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores addresses little-endian, with the first octet in the low byte.
        dhcp.ipAddress = le(ip[0]);
        int prefix = Integer.parseInt(ip[1]);
        dhcp.netmask = Integer.reverseBytes(prefix == 0 ? 0 : -1 << (32 - prefix));
        dhcp.gateway = (dhcp.ipAddress & dhcp.netmask) | (1 << 24);
        dhcp.dns1 = dhcp.gateway;
        dhcp.serverAddress = dhcp.gateway;
        dhcp.leaseDuration = 86400;
        shadowOf(wm).setDhcpInfo(dhcp);
        // The active network reads as connected over Wi-Fi. The state broadcast then lets the app
        // read the new connection.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private static int le(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** A device path: /sdcard/... and /storage/emulated/0/... are the external storage root. */
    private static File device(String path) {
        for (String root : new String[] {"/sdcard", "/storage/emulated/0"}) {
            // /sdcard/a.csv becomes a.csv under external storage. Other paths are host paths, used
            // as given.
            if (path.startsWith(root)) return new File(Environment.getExternalStorageDirectory(), path.substring(root.length()));
        }
        return new File(path);
    }

    // ---- the activity manager ----

    private void launch(Intent intent) throws Exception {
        // The previous foreground activity is paused and stopped but not destroyed, so back
        // returns to it.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new activity through create, start, resume and becoming visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the main looper and the app's timers run for ms, following the activities the app starts and finishes. */
    private void settle(long ms) throws Exception {
        long step = 50, start = System.currentTimeMillis();
        // Steps of 50 ms from t = 0 to ms inclusive. settle(100) idles for 0, then 50, then 50 ms,
        // so the looper clock moves 100 ms.
        for (long t = 0; t <= ms; t += step) {
            // Waits at least 2 ms each step, even when wall time is already ahead.
            Thread.sleep(Math.max(2, start + t - System.currentTimeMillis())); // worker threads, and the app's clock keeps up with its timers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : step));
            // follow runs after each idle, and the frame is drawn afterwards, so it shows whatever
            // activity is now on top.
            follow();
            frame();
        }
    }

    private Bitmap screen;

    /** The display draws a frame: views that move by drawing (pager scrolls, animations) go on. */
    private void frame() {
        if (stack.isEmpty()) return;
        View root = top().getWindow().getDecorView();
        // Skips a window that has not been laid out yet.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        // The bitmap is reused between frames and recreated only when the window size changes.
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(screen));
    }

    private void follow() throws Exception {
        // Repeats until a pass changes nothing, since starting or finishing one activity can start
        // or finish another.
        for (boolean moved = true; moved; ) {
            moved = false;
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) { // the phone runs the services the app starts and stops
                String name = s.getComponent().getClassName();
                // Each service is created once and kept by class name. Every later start only
                // delivers another start command.
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), s).create());
                services.get(name).withIntent(s).startCommand(0, 1);
            }
            for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
                // Stopping destroys the service and forgets it, so a later start creates it anew.
                if (services.containsKey(s.getComponent().getClassName())) services.remove(s.getComponent().getClassName()).destroy();
            }
            // Walks the stack from the top down, since any activity, not only the foreground one,
            // may start or finish another.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity act = stack.get(i).get();
                for (Intent next; (next = shadowOf(act).getNextStartedActivity()) != null; ) {
                    ComponentName c = next.getComponent();
                    if (c == null) {
                        ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                        // An implicit intent that resolves inside this app is given its component
                        // and launched in-process.
                        if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) c = new ComponentName(app, ri.activityInfo.name);
                    }
                    if (c != null && c.getPackageName().equals(app.getPackageName())) {
                        next.setComponent(c);
                        launch(next);
                        moved = true;
                    } else if (!next.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                        // Intents for other apps are recorded for show, but permission requests
                        // are left to grant and deny.
                        handedOut.add(next);
                    }
                }
                for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
                    if (stack.size() > 1 && top().getIntent().filterEquals(r.intent)) { // one of the app's own: it answers the one below it
                        callers.put(top(), new Object[] {stack.get(stack.size() - 2).get(), r.intent});
                    } else if (r.requestCode >= 0) { // one list for the whole app, plain startActivity calls included (code -1)
                        pending.add(new Object[] {top(), r.intent});
                    }
                }
                // A finishing activity is removed only in a pass that launched nothing. The walk
                // then starts over, because the stack indexes have changed.
                if (act.isFinishing() && !moved) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    c.pause().stop().destroy();
                    Object[] caller = callers.remove(act); // its result goes back to the activity that asked
                    // The asker receives the result code and data that the finishing activity set.
                    if (caller != null) shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
                    // The activity below is restarted and resumed only if the removed activity was
                    // the top one.
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    moved = true;
                    break;
                }
            }
        }
    }

    // ---- the user ----

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", R.class.getPackage().getName());
        // Falls back to framework ids, such as the alert dialog buttons, when the app has no id of
        // that name.
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The newest dialog open over the foreground activity (one shown before it shows when it closes); one of an activity below stays behind it. */
    private Dialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            // A dialog that is no longer showing has no context and is skipped. Otherwise its
            // context is unwrapped down to the activity that owns it.
            Context c = d.isShowing() ? d.getContext() : null;
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            // A dialog whose context is not an activity counts as being over whatever activity is
            // on top.
            if (c != null && (!(c instanceof Activity) || c == top())) return d;
        }
        return null;
    }

    private View view(String name) {
        int id = id(name);
        Dialog d = dialog();
        // Looks in the open dialog first, then for a visible view, then for any view with that id.
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = seen(top().getWindow().getDecorView(), id);
        if (v == null) v = top().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + name + " on " + top().getClass().getSimpleName());
        return v;
    }

    /** The view with this id that is on screen: a pager keeps its other pages, with the same ids, off screen. */
    private static View seen(View v, int id) {
        // A match needs both isShown and a visible rectangle. Off-screen pager pages pass the
        // first test but fail the second.
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = seen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** What the user sees: the foreground activity, its visible texts, the open dialog, the latest toast, intents handed out. */
    public String screen() {
        StringBuilder out = new StringBuilder("activity: " + top().getClass().getName() + "\n");
        texts(top().getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null) {
            texts(d.getWindow().getDecorView(), out.append("dialog:\n"));
        }
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" | ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        // Only the latest toast is reported, however many were shown.
        if (ShadowToast.getLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (Intent i : handedOut) {
            // A chooser is reported by the intent it wraps.
            Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            ResolveInfo taker = app.getPackageManager().resolveActivity(inner, 0);
            // Prints the explicit component in short form if set. Otherwise it prints the package
            // that would take the intent, or nothing if none would.
            out.append("handed to another app: ").append(inner.getAction()).append(inner.getComponent() != null ? " to=" + inner.getComponent().flattenToShortString()
                    : taker != null ? " to=" + taker.activityInfo.packageName : "").append(" type=").append(inner.getType())
                    .append(" data=").append(inner.getData()).append(" extras=").append(extras(inner.getExtras())).append('\n');
        }
        return out.toString();
    }

    private void show() {
        System.out.print(screen());
        // Cleared after printing, so each show lists only intents handed out since the last one.
        handedOut.clear();
    }

    private static String extras(Bundle b) {
        if (b == null) return "{}";
        StringBuilder sb = new StringBuilder("{");
        // Array values are printed element by element, and other values through toString.
        for (String k : b.keySet()) sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k) instanceof Object[] ? Arrays.toString((Object[]) b.get(k)) : b.get(k));
        return sb.append('}').toString();
    }

    /** Visible texts in screen order; views that draw their own text are read from what they draw. */
    private static void texts(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()) && !(v instanceof android.webkit.WebView)) return; // the host's WebView measures 0x0
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Checked compound buttons get an "[x] " prefix. Line breaks print as " | " so each
            // view stays on one output line.
            if (t != null && t.length() > 0) out.append("  ").append((v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? "[x] " : "") + t.toString().replace("\n", " | ")).append('\n');
        } else if (v instanceof android.webkit.WebView) { // the user sees the page; here its address
            out.append("  (WebView) ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('\n');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        } else if (v.getWidth() > 0 && v.getHeight() > 0) {
            StringBuilder drawn = new StringBuilder();
            // A Canvas that records text instead of drawing it, so views that draw their own text
            // can still be read.
            Canvas reader = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override public void drawText(String text, float x, float y, Paint p) { drawn.append(text).append(' '); }
                @Override public void drawText(String text, int s, int e, float x, float y, Paint p) { drawn.append(text, s, e).append(' '); }
                @Override public void drawText(char[] text, int i, int n, float x, float y, Paint p) { drawn.append(text, i, n).append(' '); }
                @Override public void drawText(CharSequence text, int s, int e, float x, float y, Paint p) { drawn.append(text, s, e).append(' '); }
                @Override public void drawTextRun(CharSequence text, int s, int e, int cs, int ce, float x, float y, boolean rtl, Paint p) { drawn.append(text, s, e).append(' '); }
                @Override public void drawTextRun(char[] text, int i, int n, int cs, int cc, float x, float y, boolean rtl, Paint p) { drawn.append(text, i, n).append(' '); }
            };
            v.draw(reader);
            if (drawn.length() > 0) out.append("  (").append(v.getClass().getSimpleName()).append(") ").append(drawn.toString().trim()).append('\n');
        }
    }

    private void shot(String png) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // The dialog is drawn centred over the activity.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + png);
    }
}
