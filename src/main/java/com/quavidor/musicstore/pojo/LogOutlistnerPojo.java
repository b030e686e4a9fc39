package com.quavidor.musicstore.pojo;

/**
 * The listener part of the logout reply.
 */
public class LogOutlistnerPojo {

    private String logout;

    /**
     * @return The logout
     */
    public String getLogout() {
        return logout;
    }

}
