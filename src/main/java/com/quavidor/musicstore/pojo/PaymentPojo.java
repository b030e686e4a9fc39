/*
 * Response wrapper whose payload is the order created for a payment.
 */
package com.quavidor.musicstore.pojo;

public class PaymentPojo extends BasePojo {

    private PaymentDataPojo data;

    /**
     * @return The data
     */
    public PaymentDataPojo getData() {
        return data;
    }

}
