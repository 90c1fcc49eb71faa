// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK), which no registry here
// serves. Not the real library: no ad is ever requested from a server.
package com.google.android.gms.ads;

/**
 * The targeting of an ad request (none here).
 */
public class AdRequest {

    /** The ad request succeeded, but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() { }

    /** Builds an AdRequest. */
    public static class Builder {
        public Builder() { }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
