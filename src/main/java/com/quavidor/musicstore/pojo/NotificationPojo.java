package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * Response wrapper whose payload is the list of notifications. Callers read its size even
 * when status is false.
 */
public class NotificationPojo extends BasePojo {

    private ArrayList<NotificationDataPojo> data = new ArrayList<NotificationDataPojo>();

    /**
     * @return The data
     */
    public ArrayList<NotificationDataPojo> getData() {
        return data;
    }

}
