/*
 * Reply envelope whose payload is the stored state of residence and its confirmed tick.
 */
package com.quavidor.musicstore.pojo;

public class GetSatePojo extends BasePojo {

    private GetSateDataPojo data;

    /**
     * @return The data
     */
    public GetSateDataPojo getData() {
        return data;
    }

}
