// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing
// Library), which no registry here serves. Not the real library.
package com.android.billingclient.api;

/** Hears whether the connection to the store is set up. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
