// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing
// Library), which no registry here serves. Not the real library.
package com.android.billingclient.api;

import java.util.List;

/** Hears the outcome of a purchase flow; purchases is null when nothing was bought. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
