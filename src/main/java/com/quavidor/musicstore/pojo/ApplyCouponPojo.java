/*
 * Coupon reply: the BasePojo envelope plus one ApplyCouponDataPojo payload, null until set.
 */
package com.quavidor.musicstore.pojo;

public class ApplyCouponPojo extends BasePojo {

    private ApplyCouponDataPojo data;

    /**
     * @return The data
     */
    public ApplyCouponDataPojo getData() {
        return data;
    }

}
