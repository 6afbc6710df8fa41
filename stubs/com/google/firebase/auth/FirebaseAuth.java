// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication); not the real library.
package com.google.firebase.auth;

/** Sign-in stand-in: nobody is ever signed in. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Always null in this stub; real Firebase returns the signed-in user when there is one.
        return null;
    }
}
