package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * The songs and albums of one download page.
 */
public class DownloadManagerListPojo {

    private ArrayList<DownloadManagerSongPojo> songs;
    private ArrayList<DownloadManagerAlbumPojo> albums;

    /**
     * @return The songs
     */
    public ArrayList<DownloadManagerSongPojo> getSongs() {
        return songs;
    }

    /**
     * @return The albums
     */
    public ArrayList<DownloadManagerAlbumPojo> getAlbums() {
        return albums;
    }

}
