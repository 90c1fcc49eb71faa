// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which no
// registry here serves. Not the real library: nothing is sent anywhere. Each event is written to
// Logcat (tag "FirebaseAnalytics") and kept in the in-memory list EVENTS, which a test can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records analytics events.
 */
public class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the event with a copy of its parameters (null parameters give an empty Bundle). */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + copy);
        EVENTS.add(new Event(name, copy));
    }
}
