package com.quavidor.musicstore.pojo;

/**
 * The stored state of residence. status is the "state confirmed" tick, which the pay screen
 * also toggles locally.
 */
public class GetSateDataPojo {

    private String state;
    private boolean status;

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @return The status
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

}
