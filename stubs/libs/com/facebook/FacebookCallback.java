/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in activity/LoginActivity.
 */
package com.facebook;

/** Receives the outcome of a Facebook login: success, cancel or error. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
