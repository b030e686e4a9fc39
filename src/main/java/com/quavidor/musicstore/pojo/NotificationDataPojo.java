package com.quavidor.musicstore.pojo;

/**
 * One notification, with what a tap on it opens.
 */
public class NotificationDataPojo {

    private String title;
    private String message;
    private String image;
    private String url;
    private String notification_key;
    private String content_type;
    private String content_id;

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return The notification_key
     */
    public String getNotification_key() {
        return notification_key;
    }

    /**
     * @return The content_type
     */
    public String getContent_type() {
        return content_type;
    }

    /**
     * @return The content_id
     */
    public String getContent_id() {
        return content_id;
    }

}
