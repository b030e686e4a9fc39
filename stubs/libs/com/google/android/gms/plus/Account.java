/*
 * Stand-in for Google Plus (play-services-plus), which is not served and whose service is gone,
 * written from the app's calls in fragments/DrawerFragment.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/** The Plus account API (Plus.AccountApi). */
public interface Account {

    /** Clears the account chosen by default for Plus sign-in. */
    void clearDefaultAccount(GoogleApiClient googleApiClient);
}
