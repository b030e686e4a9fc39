package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Response wrapper whose payload is the list of offers. It is null until set.
 */
public class AvailOfferPojo extends BasePojo {

    private ArrayList<OfferDataPojo> data;

    /**
     * @return The data
     */
    public ArrayList<OfferDataPojo> getData() {
        return data;
    }

}
