package com.quavidor.musicstore.pojo;

/**
 * An applied coupon. netpayment is the new grand total after the discount. A coupon_type of
 * "0" marks a coupon that can make the order free.
 */
public class ApplyCouponDataPojo {

    private String coupon;
    private String coupon_type;
    private float discount;
    private float netpayment;
    private String currency;

    /**
     * @return The coupon
     */
    public String getCoupon() {
        return coupon;
    }

    /**
     * @return The coupon_type
     */
    public String getCoupon_type() {
        return coupon_type;
    }

    /**
     * @return The discount
     */
    public float getDiscount() {
        return discount;
    }

    /**
     * @return The netpayment
     */
    public float getNetpayment() {
        return netpayment;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

}
