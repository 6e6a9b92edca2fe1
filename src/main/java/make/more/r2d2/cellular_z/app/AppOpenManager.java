/*
 * Loads an app-open ad and shows it whenever the process comes to the foreground, for users whose
 * VIP state allows ads. It tracks the current activity through activity lifecycle callbacks and
 * receives ON_START from the process lifecycle. showAdIfAvailable skips certain activities and
 * starts a load whenever it cannot show. A load that completes while the splash screen is current
 * shows at once. An ad counts as usable only within one hour of loading, a dismissed ad is dropped
 * and replaced by a new load, and the static isShowing flag blocks a second ad over one already on
 * screen.
 */
package make.more.r2d2.cellular_z.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import make.more.r2d2.cellular_z.activity.MapTrackActivity;
import make.more.r2d2.cellular_z.activity.SplashActivity;
import make.more.r2d2.cellular_z.activity.VipActivity;
import make.more.r2d2.cellular_z.activity.VipPayActivity;
import make.more.r2d2.cellular_z.admob.AdUnitIds;
import make.more.r2d2.cellular_z.view.TrackControlView;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Last started or resumed activity; it becomes null when any activity is destroyed, so it can
     * be null while another activity is still on screen.
     */
    private Activity currentActivity;

    private static boolean isShowing;

    /**
     * Set by the constructor, so getInstance returns null until ApplicationZ has created the
     * manager.
     */
    @SuppressLint("StaticFieldLeak") private static AppOpenManager instance;

    private final ApplicationZ application;
    /**
     * Epoch milliseconds of the last successful load; the initial 0 keeps wasLoadedWithinHours
     * false until an ad arrives.
     */
    private long loadTime = 0;

    public AppOpenManager(ApplicationZ myApplication) {

        application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        instance = this;
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenManager getInstance() {
        return instance;
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadedWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        // For numHours 1 this is 1000 * 60 * 60 = 3,600,000 ms, so an ad loaded 61 minutes ago
        // counts as stale.
        long numMilliSecondsPerHour = (long) (1000L * 60 * 60 * numHours);
        return (dateDifference < numMilliSecondsPerHour);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START) public void onStart() {
        showAdIfAvailable();
        Log.d(TAG, "onStart");
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.

        if (isAdAvailable()) return;

        // A failed load leaves appOpenAd unchanged and schedules no retry; the next load comes
        // from showAdIfAvailable or a dismissal.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                AppOpenManager.this.loadTime = (new Date()).getTime();
                // Only the splash screen gets the ad as soon as it loads; on other screens it
                // waits for the next foreground event.
                if (currentActivity instanceof SplashActivity && isAdAvailable()) {
                    ((SplashActivity) currentActivity).openMonitor();
                    showAdIfAvailable();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, AdUnitIds.APP_OPEN_AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {

        // Any state outside the listed ones suppresses ads even when a fresh ad is held, and state
        // 4 allows them only while currentVip is null.
        int state = VipUtil.vipState;
        // Ads are only shown for these VIP states.
        boolean available = (state == 1 || state == 5 || state == 3 || (state == 4 && VipUtil.currentVip == null))
            && appOpenAd != null && wasLoadedWithinHours(1);
        return available;
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {

        // Activities implementing TrackControlView.ButtonBackListener never get the ad, except
        // MapTrackActivity.
        if (currentActivity instanceof TrackControlView.ButtonBackListener &&
            !(currentActivity instanceof MapTrackActivity)) {
            return;
        }

        // No ad over the VIP purchase screens, and no load is triggered from them either.
        if (currentActivity instanceof VipActivity || currentActivity instanceof VipPayActivity) {
            return;
        }

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        if (isShowing || !isAdAvailable()) {
            // A failed check also triggers a load, and loadAd returns early while a fresh ad is
            // still held, for example when only isShowing blocked the showing.
            Log.d(TAG, "Can not show ad.");
            loadAd();
            return;
        }

        Log.d(TAG, "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the reference to null so ad is no longer shown.
                    AppOpenManager.this.appOpenAd = null;
                    // Reset only on dismissal; if showing fails, the callback leaves isShowing and
                    // appOpenAd as they are.
                    isShowing = false;

                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    isShowing = true;
                }
            };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference whichever activity is destroyed, so no finished activity is held.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
