// Stands in for Google Play Billing's SkuDetailsParams: the SKUs to look up.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    List<String> skusList;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            p.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            p.type = type;
            return this;
        }

        /**
         * build() checks nothing; Play Billing requires the SKU list and type.
         */
        public SkuDetailsParams build() {
            return p;
        }
    }
}
