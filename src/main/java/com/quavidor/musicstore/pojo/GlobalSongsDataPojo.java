package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of songs and the number of songs on it.
 */
public class GlobalSongsDataPojo {

    private int count;
    private ArrayList<MP3HindiSongListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<MP3HindiSongListPojo> getList() {
        return list;
    }

}
