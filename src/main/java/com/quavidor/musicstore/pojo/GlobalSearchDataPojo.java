package com.quavidor.musicstore.pojo;

/**
 * Payload of the search suggestions.
 */
public class GlobalSearchDataPojo {

    private GlobalSearchListPojo list;

    /**
     * @return The list
     */
    public GlobalSearchListPojo getList() {
        return list;
    }

}
