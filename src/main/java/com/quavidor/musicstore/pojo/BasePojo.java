package com.quavidor.musicstore.pojo;

/**
 * Envelope of every backend reply: status tells success, and error carries the message shown
 * when status is false. Wrappers with a data payload extend it.
 */
public class BasePojo {

    private boolean status;
    private String error;

    /**
     * @return The status
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * @return The error
     */
    public String getError() {
        return error;
    }

}
