/*
 * Stand-in for Google Plus (play-services-plus), which is not served and whose service is gone,
 * written from the app's calls in fragments/DrawerFragment.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** The Plus people API (Plus.PeopleApi). */
public interface People {

    /** Loads the people visible to the signed-in user. */
    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken);

    /** The result of loading people; only its status is kept here. */
    interface LoadPeopleResult extends Result {
    }
}
