// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library), which no
// registry here serves. Not the real library.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A completed purchase.
 */
public class Purchase {

    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
