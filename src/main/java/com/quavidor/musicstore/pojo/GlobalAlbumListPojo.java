package com.quavidor.musicstore.pojo;

/**
 * An album search result.
 */
public class GlobalAlbumListPojo {

    private String id;
    private String name;
    private String image;
    private String song_count;
    private String currency;
    private String price;
    private String price_hd;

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
