package com.quavidor.musicstore.pojo;

/**
 * An artist row with the number of songs.
 */
public class ClassHindArtistListPojo {

    private String id;
    private String name;
    private String image;
    private String song_count;

    /**
     * @return The id
     */
    public String getId() {
        return id;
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

    /**
     * @return The song_count
     */
    public String getSong_count() {
        return song_count;
    }

}
