// Stands in for Google Play Billing's PurchaseHistoryRecord: one past purchase.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final long purchaseTime;

    PurchaseHistoryRecord(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
