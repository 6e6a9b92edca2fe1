// Stands in for Google Play Billing's Purchase. Only test code makes one (see BillingClient).
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public class Purchase {
    private final String orderId, purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final List<String> products;
    boolean acknowledged;

    /**
     * Built from fields, where Play Billing parses JSON and a signature; acknowledged stays false
     * unless package code sets it.
     */
    public Purchase(String orderId, String purchaseToken, long purchaseTime, int purchaseState, String... products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.products = Arrays.asList(products);
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
