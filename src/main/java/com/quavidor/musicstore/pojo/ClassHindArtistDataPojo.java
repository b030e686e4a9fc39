package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of artists and the number of artists on it.
 */
public class ClassHindArtistDataPojo {

    private int count;
    private ArrayList<ClassHindArtistListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<ClassHindArtistListPojo> getList() {
        return list;
    }

}
