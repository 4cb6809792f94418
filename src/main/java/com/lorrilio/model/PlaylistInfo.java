package com.lorrilio.model;

/**
 * The server id and title of a playlist the user has opened.
 */
public class PlaylistInfo {

    final long id;

    final String title;

    public PlaylistInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
