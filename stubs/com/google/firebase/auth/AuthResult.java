// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication), which no registry
// here serves. Not the real library.
package com.google.firebase.auth;

/**
 * The result of a sign-in.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
