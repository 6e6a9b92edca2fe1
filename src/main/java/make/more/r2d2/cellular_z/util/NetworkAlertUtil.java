/*
 * Checks whether six well-known sites are reachable and, when all of them failed, offers a dialog
 * that opens the app's network or usage settings. probeSites resets the shared failCount and
 * queues one background GET per site; each empty result adds one to the count. showNetAlert only
 * acts once a completed round has reached 6, and it starts a fresh round at once, so a new dialog
 * needs another full round of failures. hasUnwantedAccessibilityService separately reports whether
 * any enabled accessibility service id contains one of five fixed strings.
 */
package make.more.r2d2.cellular_z.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class NetworkAlertUtil {

    private static final ExecutorService executor;
    private static final AtomicInteger failCount;


    public static void showNetAlert(final Activity act) {
        // Equality with 6 means the dialog appears only when every site failed; a partial failure
        // or a round still running shows nothing.
        if (failCount.get() == 6) {
            // Called before the dialog so the count drops back to 0 and the next call will not
            // show it again until a new round fails completely.
            probeSites();

            // The settings button tries three actions in order, the first two only on API 29 and
            // above, and keeps the first one that resolves to an activity.
            CustomAlertDialog dialog = new CustomAlertDialog(act, act.getString(R.string.alert_net), act.getString(R.string.cancel), act.getString(R.string.set), (View v) -> {
                final Intent intent = new Intent();
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra("android.intent.extra.PACKAGE_NAME", act.getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final PackageManager pm = act.getPackageManager();
                List<ResolveInfo> ris = null;
                if (Build.VERSION.SDK_INT >= 29) {
                    // 小米 设置
                    intent.setAction("miui.intent.action.NETWORKASSISTANT_APP_DETAIL");
                    ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                }
                if ((ris == null || ris.size() == 0) && Build.VERSION.SDK_INT >= 29) {
                    intent.setAction("android.settings.action.APP_USAGE_SETTINGS");
                    ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                }
                if (ris == null || ris.size() == 0) {
                    // 常规版本
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                }

                // The activity is started only when some action resolved, so a device without any
                // of these screens does nothing on tap.
                if (ris != null & ris.size() > 0) {
                    act.startActivity(intent);
                }
            });

            try {
                // Any exception from show is logged instead of reaching the caller.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        executor = Executors.newScheduledThreadPool(0);
        failCount = new AtomicInteger(0);
    }

    public static void probeSites() {
        // This early return also skips the reset, so failCount keeps its last value.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) return;
        failCount.set(0);
        List<String> list = new ArrayList<>();
        list.add("https://www.google.com");
        list.add("https://www.youtube.com");
        list.add("https://www.tmall.com");
        list.add("https://www.qq.com");
        list.add("https://www.baidu.com/");
        list.add("https://www.facebook.com");
        for (int i = 0; i < list.size(); i++) {
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            executor.execute(() -> {
                String html = fetchText(list.get(finalI));
                // fetchText returns "" for both non-200 replies and I/O errors, so either case
                // counts as one failure.
                if (TextUtils.isEmpty(html)) {
                    failCount.incrementAndGet();
                }
            });
        }
    }

    public static boolean hasUnwantedAccessibilityService(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<AccessibilityServiceInfo> serviceInfos = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        if (serviceInfos == null) {
            return false;
        }
        String[] services = new String[]{"litiaotiao", "com.wpengapp.lightstart", "com.dahuo.sunflower.assistant", "me.angeldevil.autoskip", "com.microfield.startUp"};
        for (AccessibilityServiceInfo info : serviceInfos) {
            if (info.getId() == null) {
                continue;
            }
            // The bound 5 matches the length of services.
            for (int i = 0; i < 5; i++) {
                String s = services[i];
                // A substring match, so any service id that contains one of the strings counts,
                // not only exact ids.
                if (info.getId().contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }


    private static String fetchText(String address) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting is given 2 seconds.
            conn.setConnectTimeout(2000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("content-Type", "text/html; charset=utf-8");
            // Any other status, including redirects, falls through and returns "".
            if (conn.getResponseCode() == 200) { // 200表示成功

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String rL = "";
                // readLine strips line breaks, so the lines are joined with none; the probe only
                // checks whether the text is empty.
                while ((rL = reader.readLine()) != null) {
                    sb.append(rL);
                }
                reader.close();
                return sb.toString();
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

}
