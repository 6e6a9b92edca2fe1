// Stands in for Google Play Billing's ProductDetails. The store here lists no product, so none is made.
package com.android.billingclient.api;

import java.util.List;

/**
 * Both getters always give null here; Play Billing fills the one matching the product's type.
 */
public final class ProductDetails {
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    private ProductDetails() {
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private String offerToken;

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
