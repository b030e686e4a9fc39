/*
 * Response wrapper whose payload names the account whose password was reset.
 */
package com.quavidor.musicstore.pojo;

public class ResetPasswordPojo extends BasePojo {

    private ResetPasswordDataPojo data;

    /**
     * @return The data
     */
    public ResetPasswordDataPojo getData() {
        return data;
    }

}
