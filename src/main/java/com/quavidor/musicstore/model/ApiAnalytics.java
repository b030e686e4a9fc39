/*
 * Declares a separate Retrofit interface that posts the same analytics form as Api.postAnalytics,
 * but to the root path of whatever base URL it is created with.
 */
package com.quavidor.musicstore.model;

import com.quavidor.musicstore.pojo.AnalyticsBasePojo;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * ApiAnalytics
 * Retrofit interface for posting analytics logs
 *
 */
public interface ApiAnalytics {

    /**
     * The deviceType argument is sent under the key version.
     */
    @FormUrlEncoded
    @POST("/")
    void postAnalytics(@Field("version") String deviceType,@Field("log") String logtype,@Field("method") String method, @Field("deviceId") String deviceId, @Field("listenerId") String listenerId, @Field("url") String url, Callback<AnalyticsBasePojo> analyticsCallBack);
}
