package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of artist search results and the number on it.
 */
public class GlobalArtistSearchDataPojo {

    private int count;
    private ArrayList<GlobalArtistSearchListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<GlobalArtistSearchListPojo> getList() {
        return list;
    }

}
