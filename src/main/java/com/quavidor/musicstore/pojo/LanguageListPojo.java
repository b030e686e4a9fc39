package com.quavidor.musicstore.pojo;

/**
 * One filter choice. isCheck marks the chosen one on the device.
 */
public class LanguageListPojo {

    private String id;
    private String name;
    private boolean isCheck;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The isCheck
     */
    public boolean getIsCheck() {
        return isCheck;
    }

    /**
     * @param isCheck The isCheck
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
