// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library), which no
// registry here serves. Not the real library.
package com.android.billingclient.api;

/**
 * A response code (BillingClient.BillingResponseCode) and its debug message.
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
