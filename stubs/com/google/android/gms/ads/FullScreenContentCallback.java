// Stands in for AdMob's FullScreenContentCallback: what a full-screen ad reports while shown.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    /**
     * Stand-in only: how each ad kind's show() runs. Nothing is drawn; on the main thread the ad is
     * showed, earns its reward (rewarded kinds pass a listener) and is dismissed. An activity that
     * is gone or finishing cannot host it.
     */
    public static void show(FullScreenContentCallback callback, Activity activity, OnUserEarnedRewardListener reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing()) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError("no activity to show over"));
                return;
            }
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (reward != null) reward.onUserEarnedReward(new RewardItem() {
            });
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
