package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of albums and the number of albums on it.
 */
public class Mp3HindiAlbumDataPojo {

    private int count;
    private ArrayList<MP3HindiAlbumListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<MP3HindiAlbumListPojo> getList() {
        return list;
    }

}
