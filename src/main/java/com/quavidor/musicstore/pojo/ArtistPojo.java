/*
 * Reply envelope pairing the inherited status and error with an ArtistDataPojo payload.
 */
package com.quavidor.musicstore.pojo;

public class ArtistPojo extends BasePojo {

    private ArtistDataPojo data;

    /**
     * @return The data
     */
    public ArtistDataPojo getData() {
        return data;
    }

}
