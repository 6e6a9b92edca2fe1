/*
 * With permissions held, starts cellular collection and GPS updates, then opens MonitorActivity
 * after splashDelayMs (3500 ms). Without permissions it sends the user to SplashGuideActivity.
 * Pausing cancels the delayed hop, and resuming opens the monitor at once instead of waiting
 * again. Unlike SplashActivity, it does not check the task stack and runs no VIP check at start.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.fragment.GpsLocationListener;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.vip.ExitGuard;
import make.more.r2d2.cellular_z.vip.VipChangeListener;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class SplashMobActivity extends BaseActivity implements VipChangeListener {

    private static final int splashDelayMs = 3500;
    private static final int adTimeoutMs = 5000;

    private Runnable finishRunnable = this::openMonitor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean delayPosted = false;
    private boolean paused = false;
    boolean adShown = false;

    private InterstitialAd interstitialAd;

    /**
     * Returns while paused. onResume clears the flag before calling this again.
     */
    private void openMonitor() {
        if (paused) {
            return;
        }

        Intent intent = new Intent(this, MonitorActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void checkVipState() {
        // Each VIP change reaches this, but only between onResume and onPause, where the listener
        // is registered.
        ExitGuard.Holder.INSTANCE.exit2();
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

            CellularCollector.start(ApplicationZ.getApplication(), InitConfigLoader.getLocCode());

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                GpsLocationListener locationListener = new GpsLocationListener();
                try {
                    // Requests GPS updates at most every 2000 ms with no distance threshold.
                    // Failures are logged and the splash continues.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
                    locationManager.addGpsStatusListener(locationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            handler.postDelayed(finishRunnable, splashDelayMs);
            delayPosted = true;

        } else {
            Intent intent = new Intent(this, SplashGuideActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback so openMonitor cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be dismissed before it moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VipUtil.removeListener(this);
        // Only a posted delay is cancelled. Without permissions, onCreate has already finished the
        // activity.
        if (delayPosted) {
            handler.removeCallbacks(finishRunnable);
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VipUtil.addListener(this);

        if (delayPosted && paused) {
            paused = false;
            openMonitor();
        }

    }


}
