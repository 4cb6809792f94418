/*
 * Hands out one shared playlist summary per key, kept in a map for the life of the process.
 */
package com.lorrilio.data;

import com.lorrilio.model.PlaylistSummary;

import java.util.HashMap;
import java.util.Map;

/**
 * The collections of playlists, one per key.
 */
public final class CollectionRepository {

    public static final CollectionRepository instance = new CollectionRepository();

    private final Map<String, PlaylistSummary> collections = new HashMap<String, PlaylistSummary>();

    private CollectionRepository() {
    }

    public synchronized PlaylistSummary getCollection(String key) {
        PlaylistSummary collection = collections.get(key);
        // A missing key gets a new summary built from that key, so later calls with the same key
        // return the same object.
        if (collection == null) {
            collection = new PlaylistSummary(key);
            collections.put(key, collection);
        }
        return collection;
    }
}
