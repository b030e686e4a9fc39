package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Response wrapper whose payload is the list of recommended songs. It is null until set.
 */
public class RecommendationsPojo extends BasePojo {

    private ArrayList<MP3HindiSongListPojo> data;

    /**
     * @return The data
     */
    public ArrayList<MP3HindiSongListPojo> getData() {
        return data;
    }

}
