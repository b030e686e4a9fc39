package com.quavidor.musicstore.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song row. It is Serializable because recommended song lists travel as an Intent extra.
 * is_playing is kept on the device only.
 */
public class MP3HindiSongListPojo implements Serializable {

    private String id;
    private String name;
    private String song_id;
    private String song_name;
    private String album_name;
    private String album_image;
    private String image;
    private String isrc;
    private ArrayList<Mp3HindiAlbumDetailListArtist> artist;
    private boolean is_playing;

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
     * @return The song_id
     */
    public String getSong_id() {
        return song_id;
    }

    /**
     * @return The song_name
     */
    public String getSong_name() {
        return song_name;
    }

    /**
     * @return The album_name
     */
    public String getAlbum_name() {
        return album_name;
    }

    /**
     * @return The album_image
     */
    public String getAlbum_image() {
        return album_image;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The isrc
     */
    public String getIsrc() {
        return isrc;
    }

    /**
     * @return The artist
     */
    public ArrayList<Mp3HindiAlbumDetailListArtist> getArtist() {
        return artist;
    }

    /**
     * @return The is_playing
     */
    public boolean is_playing() {
        return is_playing;
    }

    /**
     * @param is_playing The is_playing
     */
    public void setIs_playing(boolean is_playing) {
        this.is_playing = is_playing;
    }

}
