/*
 * Stand-in for FirebaseUI Auth (firebase-ui-auth), which can't be used here because the
 * firebase-auth it needs is not served; a sign-in service, written from the app's calls in
 * activity/LoginActivity.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * FirebaseUI's sign-in screens. The sign-in intent (action "com.firebase.ui.auth.SIGN_IN") stands
 * for the sign-in screen: no activity handles it here. The app starts it for a result, and the test
 * or host finishes it by delivering RESULT_OK (signed in) or RESULT_CANCELED (backed out) for the
 * same request code to the activity's onActivityResult. The signed-in user is then read through
 * FirebaseAuth.getCurrentUser, which takes it from the settings.
 */
public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Builds the sign-in intent. The providers, theme and Smart Lock choice change nothing here. */
    public final class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN");
        }
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static class IdpConfig {

        private IdpConfig() {
        }

        /** Builds the phone-number provider. The default country changes nothing here. */
        public static class PhoneBuilder {

            public PhoneBuilder setDefaultCountryIso(String iso) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
