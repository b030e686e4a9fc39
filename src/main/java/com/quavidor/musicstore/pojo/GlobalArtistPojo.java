package com.quavidor.musicstore.pojo;

/**
 * An album or artist suggestion. content_id is the album or artist id.
 */
public class GlobalArtistPojo {

    private String content_id;
    private String name;
    private String image;

    /**
     * @return The content_id
     */
    public String getContent_id() {
        return content_id;
    }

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

}
