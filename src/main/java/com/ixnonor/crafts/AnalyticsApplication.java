package com.ixnonor.crafts;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import learn.english.speaking.today.R;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so concurrent callers create only one Tracker, which is then reused lazily.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
