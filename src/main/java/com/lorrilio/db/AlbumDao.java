package com.lorrilio.db;

import android.database.Cursor;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.model.Album;
import com.lorrilio.model.store.AlbumStore;

/**
 * The stored copy of an album (see AlbumStore), found by its local row id or its server id.
 */
public final class AlbumDao {

    public static final AlbumDao instance = new AlbumDao();

    private AlbumDao() {
    }

    public Album findByLocalId(long id) {
        String key = listKey(id, "album");
        return key == null ? null : AlbumStore.instance.find(key);
    }

    public static Album findByServerId(long serverId) {
        return AlbumStore.instance.find(AlbumStore.buildKey(serverId, false));
    }

    /** The key the row with this id and kind is stored under, or null. */
    static String listKey(long id, String entityType) {
        Cursor cursor = DatabaseHelper.getInstance(BaseLorrilioApplication.getInstance()).getReadableDatabase()
            .query("album", new String[] {"listKey"}, "_id = ? AND entityType = ?",
                new String[] {String.valueOf(id), entityType}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
