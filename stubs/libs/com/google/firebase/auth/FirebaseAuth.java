/*
 * Stand-in for Firebase Auth (firebase-auth), which is not served and is a sign-in service,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.firebase.auth;

/**
 * Firebase Auth. The signed-in user is set by the system properties "musicstore.firebase.uid" (the
 * user's uid) and "musicstore.firebase.token" (the user's access token), read on each call. Unless
 * both are set nobody has signed in and getCurrentUser returns null.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Sets the language of the sign-in screens; there are none to show here. */
    public void setLanguageCode(String languageCode) {
    }

    /** Returns the signed-in user taken from the settings, or null unless both are set. */
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("musicstore.firebase.uid");
        String token = System.getProperty("musicstore.firebase.token");
        if (uid == null || token == null) {
            return null;
        }
        return new FirebaseUser(uid, token);
    }
}
