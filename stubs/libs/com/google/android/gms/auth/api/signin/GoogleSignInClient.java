/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Client of Google Sign-In. Its sign-in intent (action "com.google.android.gms.auth.GOOGLE_SIGN_IN")
 * stands for the sign-in screen: no activity handles it here. The app starts it for a result, and
 * the test or host finishes it by delivering a result for the same request code to the activity's
 * onActivityResult; the account is then read through GoogleSignIn.getLastSignedInAccount.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** Returns the intent of the sign-in screen. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
