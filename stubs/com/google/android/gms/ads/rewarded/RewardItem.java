// Stands in for AdMob's RewardItem (nothing in the app reads its amount or type).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
