// Stands in for AdMob's InitializationStatus (nothing in the app reads it).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
