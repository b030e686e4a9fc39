/*
 * Stand-in for Google Plus (play-services-plus), which is not served and whose service is gone,
 * written from the app's calls in fragments/DrawerFragment.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

/**
 * Google Plus. Nothing is reached: PeopleApi.loadVisible hands its callback at once a successful
 * result with no people in it, and AccountApi.clearDefaultAccount has no account to clear.
 */
public final class Plus {

    public static final Api<PlusOptions> API = new Api<>();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
            return new PendingResult<LoadPeopleResult>() {
                @Override
                public void setResultCallback(ResultCallback<? super LoadPeopleResult> callback) {
                    callback.onResult(new LoadPeopleResult() {
                        @Override
                        public Status getStatus() {
                            return Status.RESULT_SUCCESS;
                        }
                    });
                }
            };
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }
    };

    private Plus() {
    }

    /** Options of the Plus API. They hold nothing here. */
    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        /** Builds Plus options. */
        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
