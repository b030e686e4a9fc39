package com.quavidor.musicstore.model;

import com.quavidor.musicstore.pojo.ProfilePojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * FileUploadSer
 * Retrofit interface for the multipart profile update
 *
 */
public interface FileUploadSer {

    /**
     * Endpoint the service is built on. An interface field is fixed when the interface is first
     * used, so it holds BASE_URL as it was then.
     */
    String BASE_URL = QuavidorConstants.BASE_URL;

    /**
     * A null image sends no image part, so only the text fields change.
     */
    @Multipart
    @POST("/updateprofile")
    void updateProfile(@Header("SRGM_AUTH") String srgmAuth, @Part("image") TypedFile image, @Part("name") String name, @Part("id") String id, @Part("city") String city, Callback<ProfilePojo> profileCallBack);
}
