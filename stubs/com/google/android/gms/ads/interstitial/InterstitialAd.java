// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK),
// which no registry here serves. Not the real library: no ad is ever served. load(..) always
// fails: it answers the callback on the main thread with a "no fill" LoadAdError.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad.
 */
public abstract class InterstitialAd {

    /** Shows the ad over the activity. */
    public abstract void show(Activity activity);

    /** Requests an ad; the stand-in always answers onAdFailedToLoad, on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad config (ad service stand-in serves no ads).",
                        "com.google.android.gms.ads")));
    }
}
