/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point of Google Sign-In. The account a sign-in hands over is set by the system properties
 * "musicstore.google.id_token" (its id token) and "musicstore.google.id" (its Google id), read on
 * each call. While no id token is set nobody has signed in, as after a cancelled sign-in, and
 * getLastSignedInAccount returns null.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** Returns the client whose sign-in intent stands for the sign-in screen. */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Returns the signed-in account taken from the settings, or null when no id token is set. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String idToken = System.getProperty("musicstore.google.id_token");
        if (idToken == null) {
            return null;
        }
        return new GoogleSignInAccount(idToken, System.getProperty("musicstore.google.id"));
    }
}
