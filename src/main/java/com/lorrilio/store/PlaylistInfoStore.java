package com.lorrilio.store;

import com.lorrilio.model.PlaylistInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playlists whose pages were loaded in this run, by server id.
 */
public class PlaylistInfoStore {

    public static final PlaylistInfoStore instance = new PlaylistInfoStore();

    private final Map<Long, PlaylistInfo> playlists = new ConcurrentHashMap<Long, PlaylistInfo>();

    public final void put(PlaylistInfo playlist) {
        playlists.put(playlist.getId(), playlist);
    }

    public final PlaylistInfo findById(long id) {
        return playlists.get(id);
    }
}
