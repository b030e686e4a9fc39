package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * A bought album with its songs.
 */
public class DownloadManagerAlbumPojo {

    private String name;
    private String image;
    private int album_type;
    private ArrayList<DownloadManagerAlbumSongs> album_songs;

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
     * @return The album_type
     */
    public int getAlbum_type() {
        return album_type;
    }

    /**
     * @return The album_songs
     */
    public ArrayList<DownloadManagerAlbumSongs> getAlbum_songs() {
        return album_songs;
    }

}
