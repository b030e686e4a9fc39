/*
 * Reply envelope whose payload has the cart and download counts and the signed-in listener.
 */
package com.quavidor.musicstore.pojo;

public class LogInPojo extends BasePojo {

    private LogInDataPojo data;

    /**
     * @return The data
     */
    public LogInDataPojo getData() {
        return data;
    }

}
