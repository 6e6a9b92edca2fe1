// Stands in for AdMob's AppOpenAd: loads at once (answered on the main thread); show() draws
// nothing and runs the callbacks.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private FullScreenContentCallback callback;

    /**
     * Always loads, ignoring the unit id, request and orientation, unlike AdMob, which fetches an
     * ad and can fail to load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback.show(callback, activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
