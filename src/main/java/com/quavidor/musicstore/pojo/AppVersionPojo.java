package com.quavidor.musicstore.pojo;

/**
 * Latest published version of the app, as the config reports it.
 */
public class AppVersionPojo {

    private String version;
    private int version_code;
    private boolean mandatory_update;

    /**
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return The version_code
     */
    public int getVersion_code() {
        return version_code;
    }

    /**
     * @return The mandatory_update
     */
    public boolean isMandatory_update() {
        return mandatory_update;
    }

}
