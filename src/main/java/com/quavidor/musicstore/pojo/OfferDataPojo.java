package com.quavidor.musicstore.pojo;

/**
 * One offer with its coupon code.
 */
public class OfferDataPojo {

    private String title;
    private String sub_title;
    private String condition;
    private String term;
    private String expiry_date;
    private String coupon_code;

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The sub_title
     */
    public String getSub_title() {
        return sub_title;
    }

    /**
     * @return The condition
     */
    public String getCondition() {
        return condition;
    }

    /**
     * @return The term
     */
    public String getTerm() {
        return term;
    }

    /**
     * @return The expiry_date
     */
    public String getExpiry_date() {
        return expiry_date;
    }

    /**
     * @return The coupon_code
     */
    public String getCoupon_code() {
        return coupon_code;
    }

}
