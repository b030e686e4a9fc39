package com.quavidor.musicstore.pojo;

/**
 * An instrument or raaga row.
 */
public class ClassHindInstrumentListPojo {

    private String tag_name;
    private String image;

    /**
     * @return The tag_name
     */
    public String getTag_name() {
        return tag_name;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

}
