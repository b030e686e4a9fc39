/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account: its id token and Google id, taken from the settings
 * "musicstore.google.id_token" and "musicstore.google.id" by GoogleSignIn.getLastSignedInAccount.
 */
public class GoogleSignInAccount {

    private final String idToken;

    private final String id;

    GoogleSignInAccount(String idToken, String id) {
        this.idToken = idToken;
        this.id = id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }
}
