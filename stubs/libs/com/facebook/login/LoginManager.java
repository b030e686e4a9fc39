/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in activity/LoginActivity and fragments/DrawerFragment.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Facebook login. logInWithReadPermissions starts the intent of Facebook's login screen (action
 * "com.facebook.LOGIN", which no activity handles here) for a result with Facebook's login request
 * code, 64206. The test or host finishes it by delivering a result for that request code to the
 * activity, whose onActivityResult passes it to its CallbackManager. The callback registered through
 * registerCallback then gets onSuccess when the result code is RESULT_OK and the setting
 * "musicstore.facebook.token" is set (with the user id "musicstore.facebook.user_id"), and onCancel
 * otherwise, as when the user backs out of the login screen.
 */
public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Starts the login screen for a result; the permissions asked for change nothing here. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    /** Registers the callback that gets the outcome of the login screen's result. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = System.getProperty("musicstore.facebook.token");
                if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(
                            new AccessToken(token, System.getProperty("musicstore.facebook.user_id"))));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Logs out. No login is kept between logins here, so there is nothing to clear. */
    public void logOut() {
    }
}
