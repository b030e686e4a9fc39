package com.quavidor.musicstore.pojo;

/**
 * An artist search result. It has the same fields as ClassHindArtistListPojo (id, name, image,
 * song_count), so it takes them from there.
 */
public class GlobalArtistSearchListPojo extends ClassHindArtistListPojo {

}
