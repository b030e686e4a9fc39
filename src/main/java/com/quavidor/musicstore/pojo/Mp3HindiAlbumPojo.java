/*
 * Response wrapper whose payload is one page of albums; null until set.
 */
package com.quavidor.musicstore.pojo;

public class Mp3HindiAlbumPojo extends BasePojo {

    private Mp3HindiAlbumDataPojo data;

    /**
     * @return The data
     */
    public Mp3HindiAlbumDataPojo getData() {
        return data;
    }

}
