package com.quavidor.musicstore.pojo;

/**
 * Response wrapper whose payload is the data field. It is null until set.
 */
public class GetpaymentlogPojo extends BasePojo {
    private GetPaymentlogDataPojo data;

    /**
     * @return The data
     */
    public GetPaymentlogDataPojo getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(GetPaymentlogDataPojo data) {
        this.data = data;
    }
}
