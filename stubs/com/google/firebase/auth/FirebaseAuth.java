// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), which no registry
// here serves. Not the real library: no sign-in service is contacted.
// Design: the one sign-in method offered is signInAnonymously(), which creates a local user with a
// random uid. The signed-in user's uid is kept in the app's SharedPreferences (file = package
// name, key "firebaseAuthUid"), reached through the application context that
// FirebaseApp.initializeApp(Context) received (AnalyticsApplication.onCreate calls it); so
// getInstance() throws until that has run, as the real one does.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Signs the user in and out and tells who is signed in.
 */
public class FirebaseAuth {

    private static final String KEY_UID = "firebaseAuthUid";

    private static FirebaseAuth instance;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Signs in as a new anonymous user (or keeps the signed-in one); the task has completed. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString());
            prefs().edit().putString(KEY_UID, user.getUid()).apply();
        }
        return Tasks.forResult(new AuthResult(user));
    }

    /** Signs the current user out. */
    public void signOut() {
        prefs().edit().remove(KEY_UID).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
