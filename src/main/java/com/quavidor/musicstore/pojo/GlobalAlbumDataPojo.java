package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of album search results and the number on it.
 */
public class GlobalAlbumDataPojo {

    private int count;
    private ArrayList<GlobalAlbumListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<GlobalAlbumListPojo> getList() {
        return list;
    }

}
