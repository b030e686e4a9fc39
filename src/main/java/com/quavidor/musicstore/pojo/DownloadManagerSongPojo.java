package com.quavidor.musicstore.pojo;

/**
 * A bought song. The sizes are in KB and download_count is an integer, all as text.
 */
public class DownloadManagerSongPojo {

    private String id;
    private String order_no;
    private String song_name;
    private String image;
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
     * @return The image
     */
    public String getImage() {
        return image;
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
