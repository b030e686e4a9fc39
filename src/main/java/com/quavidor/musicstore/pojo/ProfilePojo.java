/*
 * Response wrapper whose payload is the listener's profile; null until set.
 */
package com.quavidor.musicstore.pojo;

public class ProfilePojo extends BasePojo {

    private ProfileDataPojo data;

    /**
     * @return The data
     */
    public ProfileDataPojo getData() {
        return data;
    }

}
