/*
 * Reply envelope whose payload is the cart with its song, album and grand totals.
 */
package com.quavidor.musicstore.pojo;

public class CartPojo extends BasePojo {

    private CartDataPojo data;

    /**
     * @return The data
     */
    public CartDataPojo getData() {
        return data;
    }

}
