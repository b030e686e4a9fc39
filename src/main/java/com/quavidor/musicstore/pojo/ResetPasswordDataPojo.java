package com.quavidor.musicstore.pojo;

/**
 * The account whose password was reset.
 */
public class ResetPasswordDataPojo {

    private String email;

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

}
