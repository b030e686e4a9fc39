package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * The filter choices (languages or geetmala years).
 */
public class LanguageDataPojo {

    private ArrayList<LanguageListPojo> arrayList;

    /**
     * @return The arrayList
     */
    public ArrayList<LanguageListPojo> getArrayList() {
        return arrayList;
    }

}
