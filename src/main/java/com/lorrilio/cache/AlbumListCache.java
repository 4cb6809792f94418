package com.lorrilio.cache;

import com.lorrilio.model.AlbumQueueItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's album lists kept in memory by name ("favoriteAlbums").
 */
public final class AlbumListCache {

    public static final AlbumListCache instance = new AlbumListCache();

    private final Map<String, AlbumQueueItem> lists = new ConcurrentHashMap<String, AlbumQueueItem>();

    private AlbumListCache() {
    }

    /** The list of this name, or null when it is not cached. */
    public AlbumQueueItem get(String name) {
        return lists.get(name);
    }
}
