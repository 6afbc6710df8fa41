// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication); not the real library.
package com.google.firebase.auth;

/** Only named as the type of FirebaseAuth.getCurrentUser(), which is always null here. */
public abstract class FirebaseUser {
}
