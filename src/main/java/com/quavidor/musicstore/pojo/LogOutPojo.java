/*
 * Reply envelope pairing the inherited status and error with a LogOutDataPojo payload.
 */
package com.quavidor.musicstore.pojo;

public class LogOutPojo extends BasePojo {

    private LogOutDataPojo data;

    /**
     * @return The data
     */
    public LogOutDataPojo getData() {
        return data;
    }

}
