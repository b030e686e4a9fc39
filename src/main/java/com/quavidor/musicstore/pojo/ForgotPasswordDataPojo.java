package com.quavidor.musicstore.pojo;

/**
 * The message shown once the reset mail is sent.
 */
public class ForgotPasswordDataPojo {

    private String msg;

    /**
     * @return The msg
     */
    public String getMsg() {
        return msg;
    }

}
