package com.quavidor.musicstore.pojo;

/**
 * A song of a paid order, plain or HD.
 */
public class GetpaymentlogSongMp3Pojo {

    private String song_id;
    private String isrc;

    /**
     * @return The song_id
     */
    public String getSong_id() {
        return song_id;
    }

    /**
     * @return The isrc
     */
    public String getIsrc() {
        return isrc;
    }

}
