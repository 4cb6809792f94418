package com.lorrilio.model;

/**
 * The server id and title of a playlist the user has opened.
 */
public class PlaylistInfo extends AlbumInfo {

    public PlaylistInfo(long id, String title) {
        super(id, title);
    }
}
