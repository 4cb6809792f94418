package com.lorrilio.cache;

import com.lorrilio.model.PlaylistQueueItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's playlist lists kept in memory by name ("favoritePlaylists", "myPlaylists").
 */
public final class PlaylistListCache {

    public static final PlaylistListCache instance = new PlaylistListCache();

    private final Map<String, PlaylistQueueItem> lists = new ConcurrentHashMap<String, PlaylistQueueItem>();

    private PlaylistListCache() {
    }

    /** The list of this name, or null when it is not cached. */
    public PlaylistQueueItem get(String name) {
        return lists.get(name);
    }
}
