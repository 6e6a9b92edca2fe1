// Stands in for AdMob's InterstitialAd (the app only declares a field of this type).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
