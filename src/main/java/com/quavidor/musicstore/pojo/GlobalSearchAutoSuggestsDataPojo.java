/*
 * A reply envelope rather than a payload, its data wraps the album, artist and song suggestions.
 */
package com.quavidor.musicstore.pojo;

public class GlobalSearchAutoSuggestsDataPojo extends BasePojo {

    private GlobalSearchDataPojo data;

    /**
     * @return The data
     */
    public GlobalSearchDataPojo getData() {
        return data;
    }

}
