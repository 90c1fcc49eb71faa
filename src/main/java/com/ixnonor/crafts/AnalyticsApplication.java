/*
 * Sets up the process when the app starts: it initialises Firebase, applies the night-mode choice
 * saved in the package-named preferences, and on Android 8 and later registers the two
 * notification channels used for push messages. It also lazily creates a single Google Analytics
 * tracker on request.
 */
package com.ixnonor.crafts;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import learn.english.speaking.today.R;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Sets up Firebase, the theme chosen in the settings and the two channels
     * MyFirebaseMessagingService posts to.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialised before any other work so that later Firebase calls in the
        // process find a default app.
        FirebaseApp.initializeApp(this);
        // "themeOfApp" holds an AppCompatDelegate night-mode constant; if it is missing, the app
        // follows the system setting.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        // Channels only exist from API 26 on. Their IDs must match the channel names
        // MyFirebaseMessagingService passes to NotificationCompat.Builder. Creating a channel
        // whose ID already exists on every launch does not reset the user's importance setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("BeautyTips", "Beauty tips", NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two trackers; the first call
     * creates it from the global_tracker1 XML config, and every later call returns that same
     * instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
