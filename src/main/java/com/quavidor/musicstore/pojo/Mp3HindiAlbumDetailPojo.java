/*
 * Wraps an album detail payload inside the base response type; the data field is read and replaced
 * through its accessors.
 */
package com.quavidor.musicstore.pojo;

public class Mp3HindiAlbumDetailPojo extends BasePojo {

    private Mp3HindiAlbumDetailDataPojo data;

    /**
     * @return The data
     */
    public Mp3HindiAlbumDetailDataPojo getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(Mp3HindiAlbumDetailDataPojo data) {
        this.data = data;
    }

}
