package com.quavidor.musicstore.pojo;

/**
 * Holds one int per devotional section, each 0 until set.
 */
public class DevotionalConfigPojo {

    private int AARTI;
    private int DEVI_DEVTAS;
    private int MANTRAS;

    /**
     * @return The DEVI_DEVTAS
     */
    public int getDEVI_DEVTAS() {
        return DEVI_DEVTAS;
    }

    /**
     * @param DEVI_DEVTAS The DEVI_DEVTAS
     */
    public void setDEVI_DEVTAS(int DEVI_DEVTAS) {
        // The parameter has the same name as the field. Without this., the value would be assigned
        // to itself and the field would stay 0.
        this.DEVI_DEVTAS = DEVI_DEVTAS;
    }

    /**
     * @return The AARTI
     */
    public int getAARTI() {
        return AARTI;
    }

    /**
     * @param AARTI The Aarti
     */
    public void setAARTI(int AARTI) {
        this.AARTI = AARTI;
    }

    /**
     * @return The MANTRAS
     */
    public int getMANTRAS() {
        return MANTRAS;
    }

    /**
     * @param MANTRAS The MANTRAS
     */
    public void setMANTRAS(int MANTRAS) {
        this.MANTRAS = MANTRAS;
    }
}
