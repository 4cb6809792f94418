/*
 * Refreshes a playlist object in place from its stored row, found by local id.
 */
package com.lorrilio.model.store;

import com.lorrilio.data.PlaylistRepository;
import com.lorrilio.model.Playlist;

/**
 * Reads a playlist's stored row again into the object.
 */
public final class PlaylistQuery {

    public static final PlaylistQuery instance = new PlaylistQuery();

    private PlaylistQuery() {
    }

    public void refresh(Playlist playlist) {
        Playlist stored = PlaylistRepository.instance.find(playlist.getId());
        // When no row has that id the object is left as it was; only the server id, owner, name,
        // description and privacy are copied, not the songs or dates.
        if (stored != null) {
            playlist.setServerId(stored.getServerId());
            playlist.setUserId(stored.getUserId());
            playlist.setName(stored.getName());
            playlist.setDescription(stored.getDescription());
            playlist.setPrivacy(stored.getPrivacy());
        }
    }
}
