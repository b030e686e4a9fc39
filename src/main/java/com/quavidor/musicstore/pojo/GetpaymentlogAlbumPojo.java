package com.quavidor.musicstore.pojo;

/**
 * An album of a paid order.
 */
public class GetpaymentlogAlbumPojo {

    private String album_id;

    /**
     * @return The album_id
     */
    public String getAlbum_id() {
        return album_id;
    }

}
