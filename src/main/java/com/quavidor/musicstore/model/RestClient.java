package com.quavidor.musicstore.model;

import com.quavidor.musicstore.util.QuavidorConstants;

/**
 * RestClient
 * Gives the app's Retrofit Api on QuavidorConstants.BASE_URL
 *
 */
public class RestClient {

    private RestClient() {
    }

    /**
     * Built on each call, so it always follows the current BASE_URL.
     */
    public static Api get() {
        return ServiceGenerator.createService(Api.class, QuavidorConstants.BASE_URL);
    }
}
