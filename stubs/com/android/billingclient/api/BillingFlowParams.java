// Stand-in for Play Billing's BillingFlowParams, which no registry here serves. The stand-in's
// billing flow buys nothing, so the product named here is not read.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The sku is dropped, unlike Play Billing.
         */
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
