package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Search suggestions by kind. Albums and artists share one row shape.
 */
public class GlobalSearchListPojo {

    private ArrayList<GlobalArtistPojo> album;
    private ArrayList<GlobalArtistPojo> artist;
    private ArrayList<MP3HindiSongListPojo> song;

    /**
     * @return The album
     */
    public ArrayList<GlobalArtistPojo> getAlbum() {
        return album;
    }

    /**
     * @return The artist
     */
    public ArrayList<GlobalArtistPojo> getArtist() {
        return artist;
    }

    /**
     * @return The song
     */
    public ArrayList<MP3HindiSongListPojo> getSong() {
        return song;
    }

}
