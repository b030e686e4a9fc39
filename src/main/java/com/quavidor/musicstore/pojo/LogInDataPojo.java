package com.quavidor.musicstore.pojo;

/**
 * Login reply: the cart and download counts, as text, and the signed-in listener.
 */
public class LogInDataPojo {

    private String cart;
    private String download;
    private LogInListenerPojo listener;

    /**
     * @return The cart
     */
    public String getCart() {
        return cart;
    }

    /**
     * @return The download
     */
    public String getDownload() {
        return download;
    }

    /**
     * @return The listener
     */
    public LogInListenerPojo getListener() {
        return listener;
    }

}
