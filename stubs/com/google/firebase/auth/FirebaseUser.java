// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication), which no registry
// here serves. Not the real library: an anonymous user known only by its uid (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * A signed-in user.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Anonymous users have no email: null. */
    public String getEmail() {
        return null;
    }

    /** Anonymous users have no display name: null. */
    public String getDisplayName() {
        return null;
    }

    public boolean isAnonymous() {
        return true;
    }
}
