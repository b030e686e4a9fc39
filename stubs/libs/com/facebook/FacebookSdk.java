/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in fragments/DrawerFragment.
 */
package com.facebook;

import android.content.Context;

/** Set-up of the Facebook SDK. The stand-in needs none. */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
