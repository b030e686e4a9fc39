/*
 * Stand-in for Firebase Auth (firebase-auth), which is not served and is a sign-in service,
 * written from the app's calls in activity/LoginActivity.
 */
package com.google.firebase.auth;

import org.json.JSONObject;

/**
 * A signed-in Firebase user: the uid and access token from the settings "musicstore.firebase.uid"
 * and "musicstore.firebase.token" (see FirebaseAuth).
 */
public class FirebaseUser {

    private final String uid;

    private final String accessToken;

    FirebaseUser(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the user's token as JSON, the way the firebase-auth build the app was written
     * against names it. It holds "access_token", the one field the app reads.
     */
    public String zzf() {
        return "{\"access_token\":" + JSONObject.quote(accessToken) + "}";
    }
}
