/*
 * Entry screen. With permissions held, it starts cellular collection and GPS updates, runs a VIP
 * check, and moves on to MonitorActivity after a delay. Without permissions it hands over to
 * SplashGuideActivity. The delayed hop is cancelled on pause and replaced by an immediate one on
 * resume, and a VIP change can also trigger it early. openMonitor starts MonitorActivity only when
 * the current task holds fewer than two activities.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.List;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.fragment.GpsLocationListener;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.vip.ExitGuard;
import make.more.r2d2.cellular_z.vip.VipChangeListener;
import make.more.r2d2.cellular_z.vip.VipInfo;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class SplashActivity extends BaseActivity implements VipChangeListener {

    private static final int splashDelayMs = 3500;

    public static final String adDemoPglKey = "AD_DEMO_PGL";

    /**
     * Posted from onCreate. openMonitor returns at once while paused.
     */
    private Runnable finishRunnable = this::openMonitor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean delayPosted = false;
    private boolean paused = false;

    private ViewGroup pglContainer;

    private void checkVipState() {

        switch (VipUtil.vipState) {
            case 1:
            case 5:
            case 3:
                break;
            case 4:
                VipInfo vipInfo = VipUtil.currentVip;
                break;
        }
        // An active VIP (state 4 with a current record in use) skips the rest of the wait and
        // opens the monitor immediately.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null && VipUtil.currentVip.inUse()) {
            openMonitor();
        }
        ExitGuard.Holder.INSTANCE.exit2();
    }

    public void openMonitor() {
        if (paused) {
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the foreground task. If that task already holds two or more
        // activities, the splash just finishes, which reveals the activity below instead of
        // starting another monitor.
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (info == null || info.size() == 0 || info.get(0).numActivities < 2) {
            Intent intent = new Intent(this, MonitorActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    @Override
    public void onVipChanged() {
        checkVipState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppStateUtil.hasPermissions(this)) {
            pglContainer = findViewById(R.id.container_pgl);
            // Opens the monitor after 5000 ms unless a VIP change or resume has already done so.
            handler.postDelayed(finishRunnable, 5000);
            delayPosted = true;
            CellularCollector.start(ApplicationZ.getApplication(), InitConfigLoader.getLocCode());

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                GpsLocationListener locationListener = new GpsLocationListener();
                try {
                    // Requests GPS updates at most every 2000 ms with no minimum distance. A
                    // failure is caught and logged so the splash continues.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
                    locationManager.addGpsStatusListener(locationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VipUtil.checkSafely(null);

        } else {
            Intent intent = new Intent(this, SplashGuideActivity.class);
            startActivity(intent);
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VipUtil.removeListener(this);
        // Runs only when the delay was posted: it cancels the delay and records the pause, which
        // blocks openMonitor. onResume then opens the monitor at once instead of restarting the
        // wait.
        if (delayPosted) {
            handler.removeCallbacks(finishRunnable);
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VIP listener is attached only while the activity is in the foreground, matching its
        // removal in onPause.
        VipUtil.addListener(this);

        if (delayPosted && paused) {
            paused = false;
            openMonitor();
        }

    }


}
