/*
 * Reply envelope whose payload is one page of artist search results and its count.
 */
package com.quavidor.musicstore.pojo;

public class GlobalArtistSearchPojo extends BasePojo {

    private GlobalArtistSearchDataPojo data;

    /**
     * @return The data
     */
    public GlobalArtistSearchDataPojo getData() {
        return data;
    }

}
