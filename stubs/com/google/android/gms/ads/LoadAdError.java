// Stands in for AdMob's LoadAdError. Ads here always load, so none is made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
