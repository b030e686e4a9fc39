package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * An album with its songs. An album whose list has no more than SONG_LIMIT songs is sold
 * per song only.
 */
public class Mp3HindiAlbumDetailDataPojo {

    private String album_id;
    private String album_name;
    private String album_img;
    private String music_director;
    private String currency;
    private String price;
    private String price_hd;
    private int song_count;
    private ArrayList<MP3HindiSongListPojo> list;

    /**
     * @return The album_id
     */
    public String getAlbum_id() {
        return album_id;
    }

    /**
     * @return The album_name
     */
    public String getAlbum_name() {
        return album_name;
    }

    /**
     * @return The album_img
     */
    public String getAlbum_img() {
        return album_img;
    }

    /**
     * @return The music_director
     */
    public String getMusic_director() {
        return music_director;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return The price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return The price_hd
     */
    public String getPrice_hd() {
        return price_hd;
    }

    /**
     * @return The song_count
     */
    public int getSong_count() {
        return song_count;
    }

    /**
     * @return The list
     */
    public ArrayList<MP3HindiSongListPojo> getList() {
        return list;
    }

}
