package com.lorrilio.cache;

import com.lorrilio.AuthManager;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.store.PlaylistStore;

import java.util.List;

/**
 * Fetches the playlists of a cached list again from the server and stores them.
 */
public final class PlaylistListLoader {

    public static final PlaylistListLoader instance = new PlaylistListLoader();

    private PlaylistListLoader() {
    }

    public void refresh(List<Playlist> entries) {
        for (Playlist entry : entries) {
            PlaylistStore.instance.fetchPlaylist(entry.getServerId(), AuthManager.instance.getUserToken(), null);
        }
    }
}
