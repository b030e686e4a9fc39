package com.quavidor.musicstore.pojo;

/**
 * One page of the download list, with the total song and album counts.
 */
public class DownloadManagerDataPojo {

    private int songCount;
    private int albumCount;
    private DownloadManagerListPojo list;

    /**
     * @return The songCount
     */
    public int getSongCount() {
        return songCount;
    }

    /**
     * @return The albumCount
     */
    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * @return The list
     */
    public DownloadManagerListPojo getList() {
        return list;
    }

}
