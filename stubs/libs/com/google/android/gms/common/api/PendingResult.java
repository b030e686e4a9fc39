/*
 * Stand-in for the PendingResult type of play-services-base, which is not on the class path; only
 * the Google Plus client uses it. Written from the app's calls in fragments/DrawerFragment.
 */
package com.google.android.gms.common.api;

/** The result of an API call, handed to a callback once it is there. */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
