package com.quavidor.musicstore.pojo;

/**
 * The listener's profile.
 */
public class ProfileDataPojo {

    private String name;
    private String image;
    private String state;
    private String city;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

}
