/*
 * Declares one private banner field of this same type, without accessors.
 */
package com.quavidor.musicstore.pojo;

public class HomeBannerDataPojo {

    private HomeBannerDataPojo banner;

}
