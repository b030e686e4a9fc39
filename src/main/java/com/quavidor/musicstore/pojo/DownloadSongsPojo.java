/*
 * Reply envelope whose payload holds the URL a bought song downloads from.
 */
package com.quavidor.musicstore.pojo;

public class DownloadSongsPojo extends BasePojo {

    private DownloadSongsDataPojo data;

    /**
     * @return The data
     */
    public DownloadSongsDataPojo getData() {
        return data;
    }

}
