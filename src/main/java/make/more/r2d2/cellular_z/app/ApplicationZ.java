/*
 * Application entry point that sets up process-wide services each time the process starts.
 * attachBaseContext runs first, installing multidex and stopping the finalizer watchdog by
 * reflection. onCreate returns early unless the package hash check matches, and only then sets the
 * static instance that getApplication and the ad classes rely on. It then connects billing,
 * initializes the ads SDK and AppOpenManager, sets up the Bmob backend, resets VIP state, copies
 * the map style asset, registers for cellular refreshes and runs environment checks. Map and
 * identity setup are separate calls, and initMap does its work only once.
 */
package make.more.r2d2.cellular_z.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.bmob.v3.Bmob;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.google.android.gms.ads.MobileAds;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;
import com.lahm.library.VirtualCheckCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular_z.util.NetworkAlertUtil;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.PackageManagerHook;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.util.Md5Util;
import make.more.r2d2.cellular_z.vip.IdUtil;
import make.more.r2d2.cellular_z.vip.VipUtil;

import me.weishu.reflection.Reflection;

public class ApplicationZ extends MultiDexApplication implements RefreshListener {

    public final static String appKey = "YOUR_APP_KEY";

    public static ApplicationZ instance;
    private static AppOpenManager appOpenManager;

    private boolean initialized = false;

    public static boolean isCellularProInstalled(Context context) {
        try {
            // GET_UNINSTALLED_PACKAGES also finds a package uninstalled with its data kept;
            // NameNotFoundException means it is absent, giving false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("make.more.r2d2.cellular_pro",
                PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public static boolean isGoogleCellularProInstalled(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("make.more.r2d2.google.cellular_pro",
                PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * 隐藏加载警告弹出窗
     */
    private void hideHiddenApiWarning() {
        try {
            Class<?> packageParserPackageClazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> internalClassConstructor = packageParserPackageClazz.getDeclaredConstructor(
                String.class);
            internalClassConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each reflective step has its own try, so a failure in the first does not skip this one;
        // errors are only printed.
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting mHiddenApiWarningShown on the current ActivityThread marks the warning as
            // already shown.
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyGoldenConfig(String goldenPath) {
        File file = new File(goldenPath);
        // Copied only when absent, so an existing file is never overwritten and later starts skip
        // the copy.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream inputStream = getResources().getAssets().open("GOLDEN.sty");
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] bytes = new byte[1024];
                int len;
                while (true) {
                    len = inputStream.read(bytes);
                    // read returns -1 at end of stream, and each pass writes only the len bytes
                    // actually read.
                    if (len == -1) break;
                    fileOutputStream.write(bytes, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy deletes the partial file, so the exists check retries the copy on
                // the next start.
                file.delete();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        // Called before onCreate, so the reflective steps in stopFinalizerWatchdog and
        // hideHiddenApiWarning run after the unseal call.
        Reflection.unseal(base);
        stopFinalizerWatchdog();
    }

    /**
     * 反射实现: 停止 FinalizerWatchdogDaemon
     */
    private void stopFinalizerWatchdog() {
        try {
            final Class<?> aClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // stop is declared on the superclass, hence getSuperclass, and INSTANCE is static,
            // hence get(null).
            final Method stopMethod = aClass.getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);

            final Field fieldInstance = aClass.getDeclaredField("INSTANCE");
            fieldInstance.setAccessible(true);
            final Object instance = fieldInstance.get(null);
            stopMethod.invoke(instance);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onCreate passes the package check, and it stays null if the check fails.
     */
    public static ApplicationZ getApplication() {
        return instance;
    }

    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Falls back to the package name when no running process matches this pid.
        return getPackageName();
    }

    private void initLooperThread() {
        // Gives this new thread a looper before checkHookFiles runs on it.
        Looper.prepare();
        PackageManagerHook.checkHookFiles(this);
    }

    public boolean isChinaCarrierOrUnknown() {
        final Slot slot = CellularCollector.getSubscriptionSlot();
        // False only for a three-character MCC other than 460 and 461; a missing slot or a null or
        // odd-length MCC counts as unknown and gives true.
        if (slot != null && slot.mcc != null && slot.mcc.length() == 3
            && !slot.mcc.equals("460") && !slot.mcc.equals("461")) {
            return false;
        }
        return true;
    }

    public boolean isChinaCarrier() {
        final Slot slot = CellularCollector.getSubscriptionSlot();
        // Stricter counterpart: true only for a three-character MCC equal to 460 or 461, so a
        // missing slot gives false.
        return slot != null && slot.mcc != null && slot.mcc.length() == 3 && (slot.mcc.equals("460") || slot.mcc.equals("461"));
    }

    public void initMap() {
        if (initialized) return;
        // Set before the SDK calls, so a throwing initialization is not retried.
        initialized = true;

        SDKInitializer.setAgreePrivacy(instance, true);
        SDKInitializer.initialize(instance);
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    public void initIdentity() {
        IdUtil.getInstance().init(ApplicationZ.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 每当程序被打开时启动。从启动到关闭期间，不会自动重启。
     * 也就是说, 与 Activity 的生命周期无关, 始终为被打开到被关闭.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // On a mismatch onCreate stops here, leaving instance null and starting none of the
        // services below.
        if (!"ca4b535fa5d942e70e8358f236a6aee9".equals(Md5Util.getPackageMd5(this, getPackageName()))) {
            return;
        }

        instance = this;

        if (Build.VERSION.SDK_INT >= 28) {
            hideHiddenApiWarning();
        }

        // The hook-file check runs on its own thread instead of the main thread.
        new Thread(this::initLooperThread).start();
        BillingManager.getInstance().connect(false);

        MobileAds.initialize(this, initializationStatus -> {
        });
        // Its constructor registers it for activity and process lifecycle events and makes it the
        // AppOpenManager.getInstance result.
        appOpenManager = new AppOpenManager(this);
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        // Backend setup is wrapped so a failure here does not abort the remaining startup steps.
        try {
            Bmob.resetDomain(InitConfigLoader.getBmobDomainUrl());
            Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        NetworkAlertUtil.probeSites();
        VipUtil.initPrefs(this, true);
        VipUtil.clearState();
        // The asset is copied into the app's files directory under CellularZ/map_config, only if
        // it is missing.
        copyGoldenConfig(getFilesDir().getPath() + "/CellularZ/map_config/GOLDEN.sty");
        // Registers this application as a RefreshListener, so each cellular refresh calls refresh
        // below.
        CellularCollector.listeners.add(this);
        SignalColors.loadSections(this);

        try {
            EasyProtectorLib.checkXposedExistAndDisableIt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If either socket check fires, the process ends through System.exit(0).
            VirtualCheckCallback callback = () -> System.exit(0);
            VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket(getPackageName(), callback);
            VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket("YOUR_BMOB_APP_ID", callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InitConfigLoader.refreshConfigAsync();

        // Identity setup runs at startup only when AppStateUtil allows it; otherwise initIdentity
        // must be called later.
        if (AppStateUtil.isIdentityAllowed(this)) {
            initIdentity();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CellularCollector.stop(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void refresh(int time) {
        // The time argument is not used; every refresh records one cell snapshot.
        Memento.recordCellSnapshot();
    }
}
