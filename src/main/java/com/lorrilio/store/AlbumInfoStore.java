package com.lorrilio.store;

import com.lorrilio.model.AlbumInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The albums whose pages were loaded in this run, by server id.
 */
public class AlbumInfoStore {

    public static final AlbumInfoStore instance = new AlbumInfoStore();

    private final Map<Long, AlbumInfo> albums = new ConcurrentHashMap<Long, AlbumInfo>();

    public final void put(AlbumInfo album) {
        albums.put(album.getId(), album);
    }

    public final AlbumInfo findById(long id) {
        return albums.get(id);
    }
}
