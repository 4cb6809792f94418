package com.lorrilio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of playlists, such as the user's own or favourite playlists.
 */
public class PlaylistQueueItem {

    private final List<Playlist> entries = new ArrayList<Playlist>();

    public List<Playlist> getEntries() {
        return entries;
    }
}
