package com.quavidor.musicstore.pojo;

/**
 * An artist's songs: the number of songs and the list. It has the same fields as
 * GlobalSongsDataPojo, so it takes them from there.
 */
public class ClassHindArtistDetailsDataPojo extends GlobalSongsDataPojo {

}
