package com.quavidor.musicstore.pojo;

/**
 * Where a bought song can be downloaded from.
 */
public class DownloadSongsDataPojo {

    private String url;

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

}
