package com.lorrilio.cache;

import com.lorrilio.AuthManager;
import com.lorrilio.model.Song;
import com.lorrilio.model.store.SongStore;

import java.util.List;

/**
 * Fetches the songs of a cached list again from the server and stores them.
 */
public final class TrackListLoader {

    public static final TrackListLoader instance = new TrackListLoader();

    private TrackListLoader() {
    }

    public static void refresh(List<Song> entries) {
        for (Song entry : entries) {
            SongStore.instance.fetchSong(entry.getServerId(), AuthManager.instance.getUserToken(), null);
        }
    }
}
