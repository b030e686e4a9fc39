/*
 * Stand-in for the Api type of play-services-base, which is not on the class path; only the Google
 * Plus client uses it. Written from the app's calls in fragments/DrawerFragment.
 */
package com.google.android.gms.common.api;

/** An API a GoogleApiClient can be built with, taking options of type O. It holds nothing here. */
public final class Api<O> {
}
