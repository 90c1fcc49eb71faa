// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android,
// play-services-analytics; Universal Analytics has been discontinued), which no registry here
// serves. Not the real library: it only hands out Trackers that record their hits locally.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point that creates Trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() { }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given tracker configuration (an XML resource id). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
