// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library), which no
// registry here serves. Not the real library, and no store is contacted: the store answers UNPAID.
// launchBillingFlow answers the PurchasesUpdatedListener (on the main thread) with
// BILLING_UNAVAILABLE and no purchases, unless a test has called markPurchasedForTest(productId)
// for that product; then it answers OK with one Purchase of it. App code never calls the
// test hooks, so a licence check built on this stays in force.
// Simplification: BillingFlowParams names the product with setProductId(String) instead of the
// real ProductDetailsParams (which needs a ProductDetails query first).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The connection to the store.
 */
public class BillingClient {

    /** Response codes (same values as the real library). */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() { }
    }

    private static final Set<String> purchasedForTest = Collections.synchronizedSet(new HashSet<>());

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the next purchase flow for this product answers OK with a Purchase. */
    public static void markPurchasedForTest(String productId) {
        purchasedForTest.add(productId);
    }

    /** Test-only: forgets every mark. */
    public static void resetForTest() {
        purchasedForTest.clear();
    }

    /** Connects; the listener hears OK on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        // ready turns true at once and setup always answers OK here; the real client first
        // connects to the Play service and can report an error or a disconnect.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Starts the purchase of params' product. Returns OK (the flow started); the outcome reaches
     * the PurchasesUpdatedListener on the main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Not connected: call startConnection first.");
        }
        String productId = params.getProductId();
        mainHandler.post(() -> {
            if (purchasedForTest.remove(productId)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase(productId, UUID.randomUUID().toString())));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing stand-in: no store is available, nothing was bought."), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Builds a BillingClient. */
    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() { }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** Throws IllegalArgumentException without a listener, as the real one does. */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
