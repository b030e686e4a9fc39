package com.quavidor.musicstore.pojo;

import java.io.Serializable;

/**
 * An artist of a song. Serializable, since it is part of MP3HindiSongListPojo.
 */
public class Mp3HindiAlbumDetailListArtist implements Serializable {

    private String name;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

}
