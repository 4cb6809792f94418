package com.lorrilio.model;

/**
 * A named collection of playlists (such as the user's own, "myPlaylists"), the item of a list of
 * playlists.
 */
public class PlaylistSummary {

    private final String key;

    public PlaylistSummary(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
