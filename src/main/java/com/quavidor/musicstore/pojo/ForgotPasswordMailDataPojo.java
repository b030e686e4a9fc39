package com.quavidor.musicstore.pojo;

/**
 * The account a reset link belongs to.
 */
public class ForgotPasswordMailDataPojo {

    private String email;
    private String listener_id;

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return The listener_id
     */
    public String getListener_id() {
        return listener_id;
    }

}
