package com.quavidor.musicstore.pojo;

/**
 * One cart item. A status of 1 means it is still to be paid; any other value means it was
 * bought before.
 */
public class CartItemPojo {

    private String id;
    private String ctype;
    private String title;
    private String album;
    private String image;
    private float price;
    private String songCount;
    private int status;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The ctype
     */
    public String getCtype() {
        return ctype;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The album
     */
    public String getAlbum() {
        return album;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The price
     */
    public float getPrice() {
        return price;
    }

    /**
     * @return The songCount
     */
    public String getSongCount() {
        return songCount;
    }

    /**
     * @return The status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(int status) {
        this.status = status;
    }

}
