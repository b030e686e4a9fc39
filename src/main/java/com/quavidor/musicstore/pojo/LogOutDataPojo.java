package com.quavidor.musicstore.pojo;

/**
 * Wrapper whose only content is the listener object, null until set.
 */
public class LogOutDataPojo {

    private LogOutlistnerPojo listener;

    /**
     * @return The listener
     */
    public LogOutlistnerPojo getListener() {
        return listener;
    }

    /**
     * @param listener The listener
     */
    public void setListener(LogOutlistnerPojo listener) {
        this.listener = listener;
    }

}
