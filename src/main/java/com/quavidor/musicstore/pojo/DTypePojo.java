package com.quavidor.musicstore.pojo;

/**
 * Holds one int per category name, plus SEARCH. Each value is 0 until its setter runs, so 0 cannot
 * be told apart from a value that was never set.
 */
public class DTypePojo {

    /**
     * Fields run in alphabetical order. Accessor names keep the field's underscores, e.g.
     * FOLK_SONGS pairs with getFOLK_SONGS and setFOLK_SONGS. A rename has to change the field and
     * both accessors together.
     */
    private int CARNATIC;
    private int CLASSICAL;
    private int DEVOTIONAL;
    private int FOLK_SONGS;
    private int FUSION;
    private int GHAZALS_SUFI;
    private int HINDI_FILMS;
    private int HINDUSTANI;
    private int NAZRUL_GEET;
    private int OTHERS;
    private int POP_SONGS;
    private int RABINDRA_SANGEET;
    private int REGIONAL_FILMS;
    private int REMIX;
    private int SEARCH;

    /**
     * @return The cARNATIC
     */
    public int getCARNATIC() {
        return CARNATIC;
    }

    /**
     * @param cARNATIC The CARNATIC
     */
    public void setCARNATIC(int cARNATIC) {
        this.CARNATIC = cARNATIC;
    }

    /**
     * @return The cLASSICAL
     */
    public int getCLASSICAL() {
        return CLASSICAL;
    }

    /**
     * @param cLASSICAL The CLASSICAL
     */
    public void setCLASSICAL(int cLASSICAL) {
        this.CLASSICAL = cLASSICAL;
    }

    /**
     * @return The dEVOTIONAL
     */
    public int getDEVOTIONAL() {
        return DEVOTIONAL;
    }

    /**
     * @param dEVOTIONAL The DEVOTIONAL
     */
    public void setDEVOTIONAL(int dEVOTIONAL) {
        this.DEVOTIONAL = dEVOTIONAL;
    }

    /**
     * @return The fOLKSONGS
     */
    public int getFOLK_SONGS() {
        return FOLK_SONGS;
    }

    /**
     * @param fOLKSONGS The FOLK_SONGS
     */
    public void setFOLK_SONGS(int fOLKSONGS) {
        // Setter parameters lower the first letter and drop the underscores. Only the this. prefix
        // ties each one to its field.
        this.FOLK_SONGS = fOLKSONGS;
    }

    /**
     * @return The fUSION
     */
    public int getFUSION() {
        return FUSION;
    }

    /**
     * @param fUSION The FUSION
     */
    public void setFUSION(int fUSION) {
        this.FUSION = fUSION;
    }

    /**
     * @return The gHAZALSSUFI
     */
    public int getGHAZALS_SUFI() {
        return GHAZALS_SUFI;
    }

    /**
     * @param gHAZALSSUFI The GHAZALS_SUFI
     */
    public void setGHAZALS_SUFI(int gHAZALSSUFI) {
        this.GHAZALS_SUFI = gHAZALSSUFI;
    }

    /**
     * @return The hINDIFILMS
     */
    public int getHINDI_FILMS() {
        return HINDI_FILMS;
    }

    /**
     * @param hINDIFILMS The HINDI_FILMS
     */
    public void setHINDI_FILMS(int hINDIFILMS) {
        this.HINDI_FILMS = hINDIFILMS;
    }

    /**
     * @return The hINDUSTANI
     */
    public int getHINDUSTANI() {
        return HINDUSTANI;
    }

    /**
     * @param hINDUSTANI The HINDUSTANI
     */
    public void setHINDUSTANI(int hINDUSTANI) {
        this.HINDUSTANI = hINDUSTANI;
    }

    /**
     * @return The nAZRULGEET
     */
    public int getNAZRUL_GEET() {
        return NAZRUL_GEET;
    }

    /**
     * @param nAZRULGEET The NAZRUL_GEET
     */
    public void setNAZRUL_GEET(int nAZRULGEET) {
        this.NAZRUL_GEET = nAZRULGEET;
    }

    /**
     * @return The oTHERS
     */
    public int getOTHERS() {
        return OTHERS;
    }

    /**
     * @param oTHERS The OTHERS
     */
    public void setOTHERS(int oTHERS) {
        this.OTHERS = oTHERS;
    }

    /**
     * @return The pOPSONGS
     */
    public int getPOP_SONGS() {
        return POP_SONGS;
    }

    /**
     * @param pOPSONGS The POP_SONGS
     */
    public void setPOP_SONGS(int pOPSONGS) {
        this.POP_SONGS = pOPSONGS;
    }

    /**
     * @return The rABINDRASANGEET
     */
    public int getRABINDRA_SANGEET() {
        return RABINDRA_SANGEET;
    }

    /**
     * @param rABINDRASANGEET The RABINDRA_SANGEET
     */
    public void setRABINDRA_SANGEET(int rABINDRASANGEET) {
        this.RABINDRA_SANGEET = rABINDRASANGEET;
    }

    /**
     * @return The rEGIONALFILMS
     */
    public int getREGIONAL_FILMS() {
        return REGIONAL_FILMS;
    }

    /**
     * @param rEGIONALFILMS The REGIONAL_FILMS
     */
    public void setREGIONAL_FILMS(int rEGIONALFILMS) {
        this.REGIONAL_FILMS = rEGIONALFILMS;
    }

    /**
     * @return The rEMIX
     */
    public int getREMIX() {
        return REMIX;
    }

    /**
     * @param rEMIX The REMIX
     */
    public void setREMIX(int rEMIX) {
        this.REMIX = rEMIX;
    }

    /**
     * @return The sEARCH
     */
    public int getSEARCH() {
        return SEARCH;
    }

    /**
     * @param sEARCH The SEARCH
     */
    public void setSEARCH(int sEARCH) {
        this.SEARCH = sEARCH;
    }

}
