package com.quavidor.musicstore.pojo;

/**
 * The order created for a payment. order_id is an int, because the payment screen reads it
 * back with getIntExtra.
 */
public class PaymentDataPojo {

    private int order_id;

    /**
     * @return The order_id
     */
    public int getOrder_id() {
        return order_id;
    }

}
