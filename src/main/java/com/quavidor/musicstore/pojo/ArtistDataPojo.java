package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of artists and the number of artists on it.
 */
public class ArtistDataPojo {

    private int count;
    private ArrayList<ArtistListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<ArtistListPojo> getList() {
        return list;
    }

}
