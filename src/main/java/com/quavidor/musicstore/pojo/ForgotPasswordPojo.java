/*
 * Reply envelope whose payload is the message shown once the reset mail goes out.
 */
package com.quavidor.musicstore.pojo;

public class ForgotPasswordPojo extends BasePojo {

    private ForgotPasswordDataPojo data;

    /**
     * @return The data
     */
    public ForgotPasswordDataPojo getData() {
        return data;
    }

}
