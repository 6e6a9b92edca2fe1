// Stands in for Google Play Billing's SkuDetails. The store here lists no product, so none is made.
package com.android.billingclient.api;

public final class SkuDetails {
    private String price;

    private SkuDetails() {
    }

    public String getPrice() {
        return price;
    }
}
