package com.quavidor.musicstore.pojo;

import java.io.Serializable;

/**
 * A song of a bought album. It is Serializable because the album's song list travels as an
 * Intent extra. The sizes are in KB and download_count is an integer, all as text.
 */
public class DownloadManagerAlbumSongs implements Serializable {

    private String id;
    private String order_no;
    private String song_name;
    private String album_name;
    private String c_type;
    private String file_size;
    private String wav_file_size;
    private String download_count;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The order_no
     */
    public String getOrder_no() {
        return order_no;
    }

    /**
     * @return The song_name
     */
    public String getSong_name() {
        return song_name;
    }

    /**
     * @return The album_name
     */
    public String getAlbum_name() {
        return album_name;
    }

    /**
     * @return The c_type
     */
    public String getC_type() {
        return c_type;
    }

    /**
     * @return The file_size
     */
    public String getFile_size() {
        return file_size;
    }

    /**
     * @return The wav_file_size
     */
    public String getWav_file_size() {
        return wav_file_size;
    }

    /**
     * @return The download_count
     */
    public String getDownload_count() {
        return download_count;
    }

    /**
     * @param download_count The download_count
     */
    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }

}
