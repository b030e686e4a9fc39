/*
 * Reply envelope whose payload is one page of artists and its count.
 */
package com.quavidor.musicstore.pojo;

public class ClassHindArtistPojo extends BasePojo {

    private ClassHindArtistDataPojo data;

    /**
     * @return The data
     */
    public ClassHindArtistDataPojo getData() {
        return data;
    }

}
