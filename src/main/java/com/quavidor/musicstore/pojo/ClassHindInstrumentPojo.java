/*
 * Reply envelope whose payload is one page of instruments or raagas and its count.
 */
package com.quavidor.musicstore.pojo;

public class ClassHindInstrumentPojo extends BasePojo {

    private ClassHindInstrumentDataPojo data;

    /**
     * @return The data
     */
    public ClassHindInstrumentDataPojo getData() {
        return data;
    }

}
