/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in activity/LoginActivity.
 */
package com.facebook;

/**
 * The access token a Facebook login hands over: the token and the user's Facebook id, taken from
 * the settings "musicstore.facebook.token" and "musicstore.facebook.user_id" (see LoginManager).
 */
public class AccessToken {

    private final String token;

    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
