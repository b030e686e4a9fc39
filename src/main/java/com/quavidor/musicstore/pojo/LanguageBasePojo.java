/*
 * Reply envelope whose payload lists the filter choices, either languages or geetmala years.
 */
package com.quavidor.musicstore.pojo;

public class LanguageBasePojo extends BasePojo {

    private LanguageDataPojo data;

    /**
     * @return The data
     */
    public LanguageDataPojo getData() {
        return data;
    }

}
