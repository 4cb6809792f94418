package com.lorrilio.db;

import com.lorrilio.model.Playlist;
import com.lorrilio.model.store.PlaylistStore;

/**
 * The stored copy of a playlist (see PlaylistStore), found by its local row id or its server id.
 */
public final class PlaylistDao {

    public static final PlaylistDao instance = new PlaylistDao();

    private PlaylistDao() {
    }

    public Playlist findByLocalId(long id) {
        String key = AlbumDao.listKey(id, "playlist");
        return key == null ? null : PlaylistStore.instance.find(key);
    }

    public static Playlist findByServerId(long serverId) {
        return PlaylistStore.instance.find(PlaylistStore.buildKey(serverId, false));
    }
}
