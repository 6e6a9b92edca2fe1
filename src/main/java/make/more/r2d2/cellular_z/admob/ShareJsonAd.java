/*
 * Keeps one preloaded rewarded ad in a process-wide instance and shows it when asked, with
 * ShareCsvAd as a fallback. requestShow stores the activity and callback, then shows the cached ad
 * or starts a load that shows on arrival. If a waiting load fails while the activity is still
 * alive, the request goes to ShareCsvAd, and its close and fail results are forwarded to this
 * class's current callback. Each showing clears the cache and starts the next preload, and
 * ShowListener turns reward and dismissal events into one close or fail call.
 */
package make.more.r2d2.cellular_z.admob;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;

public class ShareJsonAd {

    private final static String TAG = "ShareJsonAd";

    /**
     * Cached ad, null when none is loaded or just after one was shown.
     */
    private RewardedAd rewardedAd;
    private final ShowListener showListener = new ShowListener();
    private Callback callback;
    /**
     * Weak reference to the requesting activity; every use checks get() for null, since the
     * activity may finish while a load is pending.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Lazily created singleton; building it starts the first background preload.
     */
    private static class Holder {
        private final static ShareJsonAd instance = new ShareJsonAd();
    }

    public ShareJsonAd() {
        loadAd(false);
    }

    public static ShareJsonAd getInstance() {
        return Holder.instance;
    }

    /**
     * With show true a caller is waiting: a successful load is shown at once and a failure goes to
     * the caller. With false the loaded ad is only cached.
     */
    private void loadAd(boolean show) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(ApplicationZ.getApplication(), AdUnitIds.JSON_REWARDED_AD_UNIT_ID,
            adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError ex) {
                    Log.d(TAG, ex.getMessage());
                    if (!show) return;
                    // With no live activity there is nothing to show the fallback on, so the load
                    // error is reported directly.
                    if (activityRef.get() == null) {
                        callback.fail(ex.getMessage());
                    } else {
                        // Fall back to the CSV rewarded interstitial ad.
                        ShareCsvAd.getInstance().requestShow(activityRef.get(), new ShareCsvAd.Callback() {
                            @Override
                            public void close(boolean reward, String message) {
                                // Reads callback when the result arrives, so if a newer
                                // requestShow replaced it, the newer callback receives the
                                // fallback's result.
                                if (callback != null) callback.close(reward, message);
                            }

                            @Override
                            public void fail(String message) {
                                if (callback != null) callback.fail(message);
                            }
                        });
                    }
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    Log.d(TAG, "Ad was loaded.");
                    rewardedAd = ad;
                    if (show) showAd();
                }
            });
    }

    private void showAd() {
        // A cleared activity leaves the cached ad in place for the next request.
        if (activityRef.get() == null) return;
        rewardedAd.setFullScreenContentCallback(showListener);
        rewardedAd.show(activityRef.get(), showListener);
        // Dropped before reloading so a shown ad is never reused; a request made before the
        // preload finishes falls back to loadAd(true).
        rewardedAd = null;

        loadAd(false);
    }

    public void requestShow(Activity act, Callback newCallback) {
        if (act == null) return;
        activityRef = new WeakReference<>(act);
        callback = newCallback;

        if (rewardedAd != null) {
            showAd();
        } else {
            loadAd(true);
        }
    }

    private class ShowListener extends FullScreenContentCallback implements OnUserEarnedRewardListener {

        /**
         * Set to true by onUserEarnedReward and reset after each dismissal, because this one
         * listener instance serves every showing.
         */
        boolean reward = false;

        @Override
        public void onAdDismissedFullScreenContent() {
            if (callback != null && activityRef.get() != null) {
                // Both outcomes receive the lib_reward_fail string; only the reward flag tells
                // them apart.
                callback.close(reward, activityRef.get().getResources().getString(R.string.lib_reward_fail));
            }
            reward = false;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError ex) {
            if (callback != null && activityRef.get() != null) {
                callback.fail(activityRef.get().getResources().getString(R.string.lib_video_fail));
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {

        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem item) {
            Log.d(TAG, "The user earned the reward.");
            reward = true;
        }
    }

    public interface Callback {

        void close(boolean reward, String message);

        void fail(String message);
    }
}
