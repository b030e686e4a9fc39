/*
 * Wraps an artist details payload in the base response type, read and replaced through plain
 * accessors.
 */
package com.quavidor.musicstore.pojo;

public class ClassHindArtistDetailsPojo extends BasePojo {
    private ClassHindArtistDetailsDataPojo data;

    public ClassHindArtistDetailsDataPojo getData() {
        return data;
    }

    public void setData(ClassHindArtistDetailsDataPojo data) {
        this.data = data;
    }
}
