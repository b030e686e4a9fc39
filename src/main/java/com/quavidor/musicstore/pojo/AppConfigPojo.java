package com.quavidor.musicstore.pojo;

/**
 * Response wrapper whose payload is the data field. It is null until set.
 * The app config and the geolocation replies both arrive in this shape.
 */
public class AppConfigPojo extends BasePojo {

    private AppConfigDataPojo data;

    /**
     * @return The data
     */
    public AppConfigDataPojo getData() {
        return data;
    }

}
