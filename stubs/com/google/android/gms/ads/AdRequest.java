// Stands in for AdMob's AdRequest (a plain request: no targeting is set).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
