package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * State names offered as the state of residence.
 */
public class IndianStatesPojo {

    private ArrayList<String> state_name;

    /**
     * @return The state_name
     */
    public ArrayList<String> getState_name() {
        return state_name;
    }

}
