package com.quavidor.musicstore.pojo;

import java.io.Serializable;

/**
 * An album row. It is Serializable because recommended album lists travel as an Intent extra.
 */
public class MP3HindiAlbumListPojo implements Serializable {

    private String album_id;
    private String album_name;
    private String album_image;
    private String song_count;
    private String currency;
    private String price;
    private String price_hd;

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
     * @return The album_image
     */
    public String getAlbum_image() {
        return album_image;
    }

    /**
     * @return The song_count
     */
    public String getSong_count() {
        return song_count;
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

}
