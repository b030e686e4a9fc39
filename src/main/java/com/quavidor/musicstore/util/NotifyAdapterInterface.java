package com.quavidor.musicstore.util;

/**
 * Implemented by screens that host a song list, so adapters and the player can ask them to
 * redraw it.
 */
public interface NotifyAdapterInterface {

    void notifyAdapter();
}
