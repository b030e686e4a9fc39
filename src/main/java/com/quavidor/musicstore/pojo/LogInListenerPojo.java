package com.quavidor.musicstore.pojo;

/**
 * The signed-in listener. id and session_id are null when the login did not go through.
 */
public class LogInListenerPojo {

    private String id;
    private String session_id;
    private String email;
    private String title;
    private String name;
    private String mobile;
    private String image;
    private boolean returning_user;
    private boolean user_exits;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The session_id
     */
    public String getSession_id() {
        return session_id;
    }

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The mobile
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The returning_user
     */
    public boolean isReturning_user() {
        return returning_user;
    }

    /**
     * @return The user_exits
     */
    public boolean isUser_exits() {
        return user_exits;
    }

}
