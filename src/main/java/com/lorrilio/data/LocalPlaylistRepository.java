package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorrilio.model.LocalPlaylist;

/**
 * The user's own playlists kept on the device (table localPlaylist).
 */
public final class LocalPlaylistRepository {

    public static final LocalPlaylistRepository instance = new LocalPlaylistRepository();

    private LocalPlaylistRepository() {
    }

    public LocalPlaylist find(long userId, long playlistId) {
        Cursor cursor = SongRepository.db().query("localPlaylist", null, "userId = ? AND playlistId = ?",
            new String[] { String.valueOf(userId), String.valueOf(playlistId) }, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LocalPlaylist playlist = new LocalPlaylist(userId, playlistId,
                cursor.getLong(cursor.getColumnIndexOrThrow("serverId")));
            playlist.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            return playlist;
        } finally {
            cursor.close();
        }
    }

    public long insert(LocalPlaylist playlist) {
        ContentValues row = new ContentValues();
        row.put("userId", playlist.getUserId());
        row.put("playlistId", playlist.getPlaylistId());
        row.put("serverId", playlist.getServerId());
        playlist.setId(SongRepository.db().insert("localPlaylist", null, row));
        return playlist.getId();
    }

    public void delete(long id) {
        SongRepository.db().delete("localPlaylist", "_id = ?", new String[] { String.valueOf(id) });
    }
}
