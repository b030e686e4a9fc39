package com.quavidor.musicstore.pojo;

/**
 * Response wrapper whose payload is the data field. It is null until set.
 */
public class GlobalSongspojo extends BasePojo {
    private GlobalSongsDataPojo data;

    /**
     * @return The data
     */
    public GlobalSongsDataPojo getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(GlobalSongsDataPojo data) {
        this.data = data;
    }
}
