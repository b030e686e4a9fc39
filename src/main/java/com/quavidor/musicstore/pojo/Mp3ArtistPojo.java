/*
 * Response wrapper on BasePojo carrying the same GlobalSongsDataPojo payload as MP3HindiSongPojo.
 */
package com.quavidor.musicstore.pojo;

public class Mp3ArtistPojo extends BasePojo {

    private GlobalSongsDataPojo data;

    /**
     * @return The data
     */
    public GlobalSongsDataPojo getData() {
        return data;
    }

}
