package com.quavidor.musicstore.model;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * ServiceGenerator
 * Builds a Retrofit service for the given endpoint
 *
 */
public class ServiceGenerator {

    /**
     * Only the static factory is used, so no instances are created.
     */
    private ServiceGenerator() {
    }

    /**
     * Each call builds a new OkHttpClient, so separately created services share no connection pool
     * or cache.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkClient(new OkHttpClient()));

        // BASIC keeps auth headers and password fields out of the log
        builder.setLogLevel(RestAdapter.LogLevel.BASIC);

        RestAdapter adapter = builder.build();

        return adapter.create(serviceClass);
    }

}
