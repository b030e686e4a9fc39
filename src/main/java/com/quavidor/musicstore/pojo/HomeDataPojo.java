package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Response wrapper whose payload is the list of banners. It is null until set.
 */
public class HomeDataPojo extends BasePojo {

    private ArrayList<HomeBannerPojo> data;

    /**
     * @return The data
     */
    public ArrayList<HomeBannerPojo> getData() {
        return data;
    }

}
