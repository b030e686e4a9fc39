package com.quavidor.musicstore.pojo;

/**
 * Holds only the song pair, SONG and SONGHD, each 0 until set.
 */
public class SongTypePojo {

    private int SONG;
    private int SONGHD;

    /**
     * @return The sONG
     */
    public int getSONG() {
        return SONG;
    }

    /**
     * @param sONG The SONG
     */
    public void setSONG(int sONG) {
        this.SONG = sONG;
    }

    /**
     * @return The sONGHD
     */
    public int getSONGHD() {
        return SONGHD;
    }

    /**
     * @param sONGHD The SONGHD
     */
    public void setSONGHD(int sONGHD) {
        this.SONGHD = sONGHD;
    }

}
