package com.quavidor.musicstore.pojo;

/**
 * Paging pair. START and LIMIT are plain ints, both 0 until set, and nothing here checks one
 * against the other.
 */
public class OffsetPojo {

    private int START;
    private int LIMIT;

    /**
     * @return The sTART
     */
    public int getSTART() {
        return START;
    }

    /**
     * @param sTART The START
     */
    public void setSTART(int sTART) {
        this.START = sTART;
    }

    /**
     * @return The lIMIT
     */
    public int getLIMIT() {
        return LIMIT;
    }

    /**
     * @param lIMIT The LIMIT
     */
    public void setLIMIT(int lIMIT) {
        this.LIMIT = lIMIT;
    }

}
