package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One page of instruments or raagas and the number on it.
 */
public class ClassHindInstrumentDataPojo {

    private int count;
    private ArrayList<ClassHindInstrumentListPojo> list;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The list
     */
    public ArrayList<ClassHindInstrumentListPojo> getList() {
        return list;
    }

}
