package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Response wrapper whose payload is the list of recommended albums. It is null until set.
 */
public class RecommendationsAlbumPojo extends BasePojo {

    private ArrayList<MP3HindiAlbumListPojo> data;

    /**
     * @return The data
     */
    public ArrayList<MP3HindiAlbumListPojo> getData() {
        return data;
    }

}
