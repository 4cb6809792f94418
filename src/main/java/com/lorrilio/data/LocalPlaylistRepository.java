/*
 * Stores links between a user's playlist id and a server id in the localPlaylist table of the song
 * database, with lookup by user and playlist, insertion, and deletion by row id. Every call goes
 * through db(), which makes sure the table exists before returning the shared database.
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.model.LocalPlaylist;

/**
 * The user's own playlists kept on the device (table localPlaylist, made on first use).
 */
public final class LocalPlaylistRepository {

    public static final LocalPlaylistRepository instance = new LocalPlaylistRepository();

    private LocalPlaylistRepository() {
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, so callers never need to create the table
     * first; on an existing table it does nothing.
     */
    private static SQLiteDatabase db() {
        SQLiteDatabase db = SongRepository.db();
        db.execSQL("CREATE TABLE IF NOT EXISTS localPlaylist (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " userId INTEGER, playlistId INTEGER, serverId INTEGER)");
        return db;
    }

    public LocalPlaylist find(long userId, long playlistId) {
        Cursor cursor = db().query("localPlaylist", null, "userId = ? AND playlistId = ?",
            new String[] { String.valueOf(userId), String.valueOf(playlistId) }, null, null, null);
        try {
            // No matching row yields null; if several rows match, only the first one the query
            // returns is read.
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
        // The new row id is written back into the playlist and returned; SQLiteDatabase.insert
        // gives -1 on failure, which is then stored as the id.
        playlist.setId(db().insert("localPlaylist", null, row));
        return playlist.getId();
    }

    public void delete(long id) {
        db().delete("localPlaylist", "_id = ?", new String[] { String.valueOf(id) });
    }
}
