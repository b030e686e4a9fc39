/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a Google sign-in. They hold nothing here: the account handed over is always the one
 * the settings name (see GoogleSignIn).
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** Builds options from a starting set. */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
