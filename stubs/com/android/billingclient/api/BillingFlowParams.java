// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library), which
// no registry here serves. Not the real library. Simplification: the product is named with
// setProductId(String) instead of the real setProductDetailsParamsList(..).
package com.android.billingclient.api;

/**
 * What a purchase flow buys.
 */
public class BillingFlowParams {

    private final String productId;

    BillingFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    /** Builds BillingFlowParams. */
    public static class Builder {
        private String productId;

        Builder() { }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * No product is required here; the real builder throws without one.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }
}
