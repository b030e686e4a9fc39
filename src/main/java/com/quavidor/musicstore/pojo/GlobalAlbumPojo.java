/*
 * Reply envelope whose payload is one page of album search results and its count.
 */
package com.quavidor.musicstore.pojo;

public class GlobalAlbumPojo extends BasePojo {

    private GlobalAlbumDataPojo data;

    /**
     * @return The data
     */
    public GlobalAlbumDataPojo getData() {
        return data;
    }

}
