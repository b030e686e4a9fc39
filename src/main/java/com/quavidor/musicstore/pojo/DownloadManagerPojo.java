/*
 * Reply envelope whose payload is one download page with total song and album counts.
 */
package com.quavidor.musicstore.pojo;

public class DownloadManagerPojo extends BasePojo {

    private DownloadManagerDataPojo data;

    /**
     * @return The data
     */
    public DownloadManagerDataPojo getData() {
        return data;
    }

}
