/*
 * Supplies app settings from a JSON document fetched over HTTPS, cached raw in SharedPreferences
 * and parsed with Gson into Config. refreshConfigAsync fetches and stores the document on a
 * background thread. getConfig lazily parses the cached copy or falls back to a default Config,
 * and the accessors add their own fallbacks for empty values. checkUpdate, isAuditPassed and the
 * update dialog read the config field directly, so they act only after getConfig or a refresh has
 * set it. All update prompts share one last-shown timestamp and a twelve-hour interval.
 */
package make.more.r2d2.cellular_z.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

import make.more.r2d2.cellular.SystemInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.FileUtil;
import make.more.r2d2.cellular_z.view.UpdateAlertDialog;
import make.more.r2d2.cellular_z.vip.VipInfo;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class InitConfigLoader {

    /**
     * An empty or absent bmob_domain falls back to the built-in endpoint.
     */
    public static String getBmobDomainUrl() {
        final String bmob_domain = getConfig().bmob_domain;
        return TextUtils.isEmpty(bmob_domain) ? "https://api.backend.example/8/" : bmob_domain;
    }

    /**
     * Compares the built-in version code 98 with the config. For example, cancelable_min 90 and
     * cancelable_max 99 give a dismissible prompt, while a range that excludes 98 gives a
     * mandatory prompt that ignores the interval. A prompt appears only when version.play is above
     * 98 and the package com.android.vending is installed and enabled.
     */
    public static void checkUpdate(Activity act) {
        if (config == null || config.version == null) {
            return;
        }
        final Version version = config.version;
        boolean isZh = act.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        // 98: 当前版本号
        boolean cancelable = true && 98 >= version.cancelable_min && 98 <= version.cancelable_max;
        if (98 < version.play && isPackageInstalled(act, "com.android.vending")) {
            openMarket(act, isZh, cancelable);
        }
    }

    /**
     * Works only on Wi-Fi. It marks every cached file not named after apk_version for deletion at
     * VM exit, then downloads apk_cn with apk_cn_md5 on a new thread. On completion it posts
     * recordUpdatePop to the main thread, but only if the activity still exists and isn't
     * finishing.
     */
    @SuppressWarnings("unused")
    private static void downloadApk(WeakReference<Activity> ref, boolean isZh, boolean cancelable) {
        // wifi 连接
        if (!SystemInfo.isWifiConnected(ref.get())) {
            return;
        }
        File externalDir = ref.get().getExternalFilesDir("update");
        if (externalDir == null) {
            return;
        }
        // 删除无效的apk缓存
        File[] files = externalDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!(config.version.apk_version + ".apk").equals(file.getName())) {
                    file.deleteOnExit();
                }
            }
        }
        File apk = new File(externalDir, config.version.apk_version + ".apk");
        new Thread(() -> FileUtil.download(config.version.apk_cn, config.version.apk_cn_md5, apk, new FileUtil.OnDownloadProgress() {
            @Override
            public void onDownloaded(long len, long total) {
            }

            @Override
            public void onCompleted(String apkPath) {
                if (ref.get() != null && !ref.get().isFinishing()) {
                    new Handler(Looper.getMainLooper()).post(() -> recordUpdatePop(ref.get(), apk, isZh, cancelable));
                }
            }

            @Override
            public void onFailed() {
            }
        })).start();
    }

    /**
     * Returns the installed app's enabled flag, and false when the package is not found.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Null until getConfig or refreshConfigAsync assigns it. It is written on the executor thread
     * and read on callers' threads.
     */
    private static Config config;

    /**
     * A cached string that fails to parse is logged, and a default Config is used instead of null.
     */
    private static Config getConfig() {
        if (config == null) {
            // 从缓存loadConfig
            final String initConfig = getPrefs(ApplicationZ.getApplication()).getString(prefsName, null);
            if (!TextUtils.isEmpty(initConfig)) {
                try {
                    config = new Gson().fromJson(initConfig, Config.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (config == null) {
                config = new Config();// 防止npe
            }
        }
        return config;
    }

    /**
     * Blocking GET that returns the body with its line breaks dropped. It returns null on a
     * non-200 status or an IOException. It must run off the main thread, as refreshConfigAsync
     * does.
     */
    private static String fetchRemoteConfig() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://pages.example/app/introduce.files/init_config");
            conn = (HttpURLConnection) url.openConnection();
            //连接超时：6s
            conn.setConnectTimeout(6000);
            //采用GET请求方式
            conn.setRequestMethod("GET");
            conn.setRequestProperty("content-Type", "text/html; charset=utf-8");
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"))) {
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    return buffer.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Twelve hours: 1000*60*60*12 = 43,200,000 ms between dismissible update prompts.
     */
    private static final Long popIntervalMillis = 1000 * 60 * 60 * 12L;
    /**
     * Names both the preferences file and the key under which the raw config JSON is stored.
     */
    private static final String prefsName = "InitConfig";
    private static final String lastPopKey = "KEY_LAST_POP";

    private static SharedPreferences prefs;

    /**
     * Keeps the first SharedPreferences handle; the context passed in later calls is ignored.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Field names match the JSON keys. Because a no-arg constructor exists, Gson runs it, so keys
     * absent from the JSON keep these initial values.
     */
    @Keep
    private static class Config {
        public String bmob_domain;
        public String loc_all = "s";
        public String loc_vip = "b";
        public Version version;
        public String speed_gg;
        public Map map;
        public HashMap<String, String> auditing;
        public String qq_group = "100000001";

        public Config() {
        }
    }

    /**
     * Named Map, so inside this file it hides java.util.Map. gg, gg_vip and the two force lists
     * drive isBoxAdEnabled.
     */
    @Keep
    private static class Map {
        public String cn = "baidu";
        public String gg = "box";
        public String cn_vip = "baidu";
        public String gg_vip = "box";
        public String[] force_baidu;
        public String[] force_box;

        public Map() {
        }
    }

    /**
     * play is compared with the built-in version code. cancelable_min and cancelable_max bound the
     * versions whose prompt can be dismissed, and apk_version also names the cached download.
     */
    @Keep
    private static class Version {
        public int xiaomi;
        public int oppo;
        public int vivo;
        public int huawei;
        public int play;
        public int cancelable_min;
        public int cancelable_max;
        public int apk_version;// 用这个做缓存文件名
        public String apk_cn;
        public String apk_cn_md5;
        public String info_cn;
        public String info_en;

        public Version() {
        }
    }

    /**
     * Reads the field directly, so it returns false until a config is loaded, and true only when
     * auditing maps gg to "6.4.7".
     */
    public static boolean isAuditPassed() {
        return config != null && config.auditing != null && Objects.equals("6.4.7", config.auditing.get("gg"));
    }

    /**
     * Records the prompt time when the prompt is mandatory or at least twelve hours have passed
     * since the last one.
     */
    private static void recordUpdatePop(Activity act, File apk, boolean isZh, boolean cancelable) {
        if (!cancelable || System.currentTimeMillis() - getPrefs(act).getLong(lastPopKey, 0L) >= popIntervalMillis) {
            getPrefs(act).edit().putLong(lastPopKey, System.currentTimeMillis()).apply();
        }
    }

    private static void openMarket(Activity act, boolean isZh, boolean cancelable) {
        showUpdateDialog(act, isZh, cancelable, "market://details?id=" + act.getPackageName());
    }

    /**
     * The timestamp is saved before the dialog shows, so a dismissed dialog still counts toward
     * the interval. Mandatory prompts skip the interval check entirely.
     */
    private static void showUpdateDialog(Activity act, boolean isZh, boolean cancelable, String uriStr) {
        if (!cancelable || System.currentTimeMillis() - getPrefs(act).getLong(lastPopKey, 0L) >= popIntervalMillis) {
            getPrefs(act).edit().putLong(lastPopKey, System.currentTimeMillis()).apply();
            new UpdateAlertDialog(act,
                    act.getString(R.string.title_update),
                    isZh ? config.version.info_cn : config.version.info_en,
                    cancelable,
                    act.getString(R.string.cancel),
                    act.getString(R.string.update),
                    null,
                    view -> {
                        // Opens the store URI in a new task; a failure, such as no app handling
                        // the URI, is only logged.
                        try {
                            Uri uri = Uri.parse(uriStr);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).show();
        }
    }

    /**
     * Decides in this order: no map enables it, and non-VIP users follow gg. Active VIPs whose
     * object id is in force_box get true, checked before force_baidu, so an id in both lists still
     * gets true. Otherwise gg_vip decides.
     */
    public static boolean isBoxAdEnabled() {
        Map map = InitConfigLoader.getConfig().map;
        if (map == null) {
            return true;
        }
        VipInfo vipInfo = VipUtil.currentVip;
        if (vipInfo == null || !vipInfo.inUse()) {
            return "box".equals(map.gg);
        } else {
            if (map.force_box != null && Arrays.asList(map.force_box).contains(VipUtil.getObjectId())) {
                return true;
            }
            if (map.force_baidu != null && Arrays.asList(map.force_baidu).contains(VipUtil.getObjectId())) {
                return false;
            }
            return "box".equals(map.gg_vip);
        }
    }

    /**
     * True when at least one activity in the package set on the intent can handle the details URI.
     */
    public static boolean isXiaomiMarketAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("mimarket://details/detailmini?id=make.more.r2d2.cellular_z");
        intent.setData(uri);
        final String packageName = "com.xiaomi.market";
        intent.setPackage(packageName);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    public static String getSpeedGgUrl() {
        final String speed_gg = getConfig().speed_gg;
        return TextUtils.isEmpty(speed_gg) ? "https://speedtest.example/" : speed_gg;
    }

    public static String getQqGroup() {
        return getConfig().qq_group;
    }

    /**
     * Each call creates a new single-thread executor. The raw text is stored before it is parsed,
     * so unparsable text still replaces the cache, and getConfig on a later start logs the error
     * and uses defaults. A failed fetch keeps the previous cache and config.
     */
    static void refreshConfigAsync() {
        Executors.newSingleThreadExecutor().execute(() -> {
            String initConfig = fetchRemoteConfig();
            // 有远程获取到的信息才存
            if (!TextUtils.isEmpty(initConfig)) {
                try {
                    getPrefs(ApplicationZ.getApplication()).edit().putString(prefsName, initConfig).apply();
                    config = new Gson().fromJson(initConfig, Config.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * No VIP or an inactive VIP gets loc_all (default "s"), and an active VIP gets loc_vip
     * (default "b").
     */
    public static String getLocCode() {
        VipInfo vipInfo = VipUtil.currentVip;
        return vipInfo == null || !vipInfo.inUse() ? getConfig().loc_all : getConfig().loc_vip;
    }
}
