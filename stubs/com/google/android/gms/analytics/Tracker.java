// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android), which no
// registry here serves. Not the real library: nothing is sent anywhere. Each hit is written to
// Logcat (tag "GoogleAnalytics") and kept in the in-memory list HITS, which a test can read.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends (here: records) hits built with HitBuilders.
 */
public class Tracker {

    /** Every hit sent by any tracker in this process, oldest first. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<>());

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** Records a copy of the hit's parameters. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        Log.i("GoogleAnalytics", "send (tracker config " + configResId + ") " + hit);
        // HITS grows with every hit; nothing here ever clears it.
        HITS.add(hit);
    }
}
