/*
 * Keeps at most one preloaded rewarded interstitial ad in a process-wide instance and shows it on
 * request. The constructor starts a background load. requestShow records the activity and
 * callback, then shows the cached ad or starts a load whose callback shows it on arrival. Each
 * showing clears the cache and starts the next preload at once. The shared ShowListener turns
 * full-screen and reward events into a single close or fail call on whichever Callback was stored
 * last, so a newer request takes over the results of an older one.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;

public class ShareCsvAd {

    private final static String TAG = "ShareCsvAd";

    /**
     * Cached ad ready to show, or null while nothing is loaded or right after it was shown.
     */
    private RewardedInterstitialAd rewardedAd;
    private final ShowListener showListener = new ShowListener();
    private Callback callback;
    /**
     * Weak, so a pending load does not keep a finished activity alive; a cleared reference makes
     * showAd return without showing.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and that construction
     * starts the first preload.
     */
    private static class Holder {
        private final static ShareCsvAd instance = new ShareCsvAd();
    }

    public ShareCsvAd() {
        loadAd(false);
    }

    public static ShareCsvAd getInstance() {
        return Holder.instance;
    }

    /**
     * With show true a caller is waiting, so a successful load is shown at once and a failure
     * passes the load error message to the stored callback.
     */
    private void loadAd(boolean show) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedInterstitialAd.load(ApplicationZ.getApplication(), AdUnitIds.CSV_REWARDED_INTERSTITIAL_AD_UNIT_ID,
            adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError ex) {
                    Log.d(TAG, ex.getMessage());
                    if (show) callback.fail(ex.getMessage());
                }

                @Override
                public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                    Log.d(TAG, "Ad was loaded.");
                    rewardedAd = ad;
                    if (show) showAd();
                }
            });
    }

    private void showAd() {
        // If the activity is gone the cached ad is kept and used by the next request.
        if (activityRef.get() == null) return;
        rewardedAd.setFullScreenContentCallback(showListener);
        rewardedAd.show(activityRef.get(), showListener);
        // Cleared before the reload so the same ad object is never shown twice; a request arriving
        // before the new preload finishes starts its own load.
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
         * Set by the reward event during a showing and reset on dismissal, so each showing reports
         * its own outcome even though one listener serves every showing.
         */
        boolean reward = false;

        @Override
        public void onAdDismissedFullScreenContent() {
            if (callback != null && activityRef.get() != null) {
                // The same lib_reward_fail string is passed whether reward is true or false.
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
