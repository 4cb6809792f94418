package com.lorrilio.model;

/**
 * The server id and title of an album the user has opened.
 */
public class AlbumInfo {

    final long id;

    final String title;

    public AlbumInfo(long id, String title) {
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
