/*
 * Reply envelope whose payload names the account, by email and listener id, for a reset link.
 */
package com.quavidor.musicstore.pojo;

public class ForgotPasswordMailPojo extends BasePojo {

    private ForgotPasswordMailDataPojo data;

    /**
     * @return The data
     */
    public ForgotPasswordMailDataPojo getData() {
        return data;
    }

}
