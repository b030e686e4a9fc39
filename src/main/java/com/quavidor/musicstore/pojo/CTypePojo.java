package com.quavidor.musicstore.pojo;

/**
 * Holds one int per album or song type, plain and HD. Each is 0 until its setter runs.
 */
public class CTypePojo {

    /**
     * The getter and setter names reuse the upper-case field names, so renaming a field means
     * renaming both accessors with it.
     */
    private int ALBUM;
    private int ALBUMHD;
    private int SONG;
    private int SONGHD;

    /**
     * @return The aLBUM
     */
    public int getALBUM() {
        return ALBUM;
    }

    /**
     * @param aLBUM The ALBUM
     */
    public void setALBUM(int aLBUM) {
        this.ALBUM = aLBUM;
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
     * @return The aLBUMHD
     */
    public int getALBUMHD() {
        return ALBUMHD;
    }

    /**
     * @param aLBUMHD The ALBUMHD
     */
    public void setALBUMHD(int aLBUMHD) {
        this.ALBUMHD = aLBUMHD;
    }
}
