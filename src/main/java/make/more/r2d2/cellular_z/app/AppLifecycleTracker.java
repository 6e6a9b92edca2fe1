/*
 * Relaunches SplashActivity when the user comes back after the app has been in the background for
 * more than three minutes. Pause and stop callbacks stamp the shared lastPausedTime and
 * lastStoppedTime fields. A later resume compares those stamps with the clock and checks VipUtil's
 * state to decide whether to launch the splash now, half a second later, or not at all.
 */
package make.more.r2d2.cellular_z.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import make.more.r2d2.cellular_z.activity.SplashActivity;
import make.more.r2d2.cellular_z.activity.SplashGuideActivity;
import make.more.r2d2.cellular_z.vip.VipUtil;

class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    long lastPausedTime = 0L;
    long lastStoppedTime = 0L;
    /**
     * 3 × 60 × 1000 = 180000 ms, measured on the elapsedRealtime clock like both timestamps.
     */
    long idleThresholdMs = 3L * 60 * 1000;

    private void showSplash(Activity context) {
        if (shouldShowSplash()) {
            context.startActivity(new Intent(context, SplashActivity.class));
        }
    }

    /**
     * True for vipState 1, 3 or 5, and for 4 only while VipUtil.currentVip is null.
     */
    private boolean shouldShowSplash() {
        return VipUtil.vipState == 1
                || VipUtil.vipState == 5
                || VipUtil.vipState == 3
                || (VipUtil.vipState == 4 && VipUtil.currentVip == null);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        lastPausedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Resumes of the two splash screens are ignored, so a splash never triggers another
        // splash.
        if (activity instanceof SplashActivity) {
            return;
        }
        if (activity instanceof SplashGuideActivity) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A stop stamped after the last pause means the previous activity left the screen with
        // nothing resumed in between. Example: paused at 10000, stopped at 10500, resumed at
        // 200000; 190000 > 180000, so a splash may be shown.
        if (now - lastPausedTime > idleThresholdMs
                && lastStoppedTime > lastPausedTime) {
            if (shouldShowSplash()) {
                activity.startActivity(new Intent(activity, SplashActivity.class));
            } else if (VipUtil.vipState == 2){
                // For state 2 the check is repeated 500 ms later on the window's view queue.
                // showSplash reads vipState again at that point and launches only if the state now
                // qualifies.
                activity.getWindow().getDecorView().postDelayed(() -> showSplash(activity), 500);
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        lastStoppedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
