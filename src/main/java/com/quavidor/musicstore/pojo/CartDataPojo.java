package com.quavidor.musicstore.pojo;

/**
 * The cart with its totals. cart is null when the cart is empty.
 */
public class CartDataPojo {

    private CartListPojo cart;
    private float songs_total;
    private float albums_total;
    private float grand_total;
    private String currency;

    /**
     * @return The cart
     */
    public CartListPojo getCart() {
        return cart;
    }

    /**
     * @return The songs_total
     */
    public float getSongs_total() {
        return songs_total;
    }

    /**
     * @return The albums_total
     */
    public float getAlbums_total() {
        return albums_total;
    }

    /**
     * @return The grand_total
     */
    public float getGrand_total() {
        return grand_total;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

}
