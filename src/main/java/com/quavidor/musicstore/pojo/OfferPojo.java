package com.quavidor.musicstore.pojo;

/**
 * Response wrapper whose payload is a single offer. It is null until set.
 */
public class OfferPojo extends BasePojo {

    private OfferDataPojo data;

    /**
     * @return The data
     */
    public OfferDataPojo getData() {
        return data;
    }

}
