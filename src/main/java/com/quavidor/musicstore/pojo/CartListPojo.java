package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Cart items by kind: plain songs, HD songs and albums. A kind with no items may be null.
 */
public class CartListPojo {

    private ArrayList<CartItemPojo> mp3;
    private ArrayList<CartItemPojo> hd;
    private ArrayList<CartItemPojo> album;

    /**
     * @return The mp3
     */
    public ArrayList<CartItemPojo> getMp3() {
        return mp3;
    }

    /**
     * @return The hd
     */
    public ArrayList<CartItemPojo> getHd() {
        return hd;
    }

    /**
     * @return The album
     */
    public ArrayList<CartItemPojo> getAlbum() {
        return album;
    }

}
