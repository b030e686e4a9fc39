package com.quavidor.musicstore.pojo;

import java.io.Serializable;

/**
 * An artist with a role (1 actor, 8 singer, 2 composer). It is Serializable because the
 * chosen artists travel as Intent extras. selected, done and removed are kept on the device only.
 */
public class ArtistListPojo implements Serializable {

    private String id;
    private String name;
    private int role;
    private boolean selected;
    private boolean done;
    private boolean removed;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The role
     */
    public int getRole() {
        return role;
    }

    /**
     * @param role The role
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * @return The selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected The selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return The done
     */
    public boolean isDone() {
        return done;
    }

    /**
     * @param done The done
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * @return The removed
     */
    public boolean isRemoved() {
        return removed;
    }

    /**
     * @param removed The removed
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

}
