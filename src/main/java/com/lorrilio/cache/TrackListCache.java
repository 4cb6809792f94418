package com.lorrilio.cache;

import com.lorrilio.model.QueueItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's song lists kept in memory by name ("likeTracks").
 */
public final class TrackListCache {

    public static final TrackListCache instance = new TrackListCache();

    private final Map<String, QueueItem> lists = new ConcurrentHashMap<String, QueueItem>();

    private TrackListCache() {
    }

    /** The list of this name, or null when it is not cached. */
    public QueueItem get(String name) {
        return lists.get(name);
    }
}
