package com.quavidor.musicstore.pojo;

/**
 * Response wrapper whose payload is the data field. It is null until set.
 */
public class AddToCartPojo extends BasePojo {
    private AddToCartDetailPojo data;

    /**
     * @return The data
     */
    public AddToCartDetailPojo getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(AddToCartDetailPojo data) {
        this.data = data;
    }

}
