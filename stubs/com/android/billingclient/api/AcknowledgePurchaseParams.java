// Stands in for Google Play Billing's AcknowledgePurchaseParams: the purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            p.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even when no purchase token was set, unlike Play Billing, which throws.
         */
        public AcknowledgePurchaseParams build() {
            return p;
        }
    }
}
