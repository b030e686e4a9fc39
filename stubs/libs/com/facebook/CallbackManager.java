/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in activity/LoginActivity.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands activity results to the callback registered for their request code. The activity passes
 * on the results it does not handle itself through onActivityResult. LoginManager.registerCallback
 * registers the login callback under Facebook's login request code, 64206; results for other
 * request codes are left alone.
 */
public class CallbackManager {

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** Receives the result of a screen started with the request code it is registered under. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Hands the result to the callback of requestCode and returns whether there was one. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Creates callback managers. */
    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
