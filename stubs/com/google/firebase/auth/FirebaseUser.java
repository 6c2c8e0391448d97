package com.google.firebase.auth;

/**
 * Stand-in for the signed-in Firebase user; FirebaseAuth never hands one out.
 */
public abstract class FirebaseUser {
    public abstract String getUid();
}
