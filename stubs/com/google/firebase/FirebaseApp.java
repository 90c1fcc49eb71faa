// Stand-in for com.google.firebase.FirebaseApp (Firebase core), which no registry here serves.
// Not the real library. The real FirebaseApp is set up before the Application starts by a
// content provider merged in from the Firebase AAR; this stand-in has no AAR manifest, so the
// app calls the real API FirebaseApp.initializeApp(Context) from AnalyticsApplication.onCreate.
// FirebaseAuth and the Dynamic Links stand-in read the application context from here.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app: holds the application context.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Sets up the default app once; later calls return the same instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /** The default app; throws if initializeApp has not run, as the real one does. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
