/*
 * Reads and writes playlist rows of the album table in the song database, telling them apart from
 * other rows by entityType 'playlist'. Lookups go through read(), which maps the first row of a
 * cursor onto a Playlist and closes the cursor in every case; writes build their columns with
 * row().
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorrilio.model.Playlist;
import com.lorrilio.model.store.PlaylistStore;

/**
 * Playlist rows of the album table (entityType "playlist"), by their local id.
 */
public final class PlaylistRepository {

    public static final PlaylistRepository instance = new PlaylistRepository();

    private PlaylistRepository() {
    }

    public Playlist find(long id) {
        return read(SongRepository.db().query("album", null, "_id = ? AND entityType = 'playlist'",
            new String[] { String.valueOf(id) }, null, null, null));
    }

    /**
     * Several rows can share a server id; ordering by _id DESC makes read() return the most
     * recently inserted one.
     */
    public static Playlist findByServerId(long serverId) {
        return read(SongRepository.db().query("album", null, "serverId = ? AND entityType = 'playlist'",
            new String[] { String.valueOf(serverId) }, null, null, "_id DESC"));
    }

    public long insert(Playlist playlist) {
        ContentValues row = row(playlist);
        // listKey is set only on insert, built from the server id; update() does not write it, so
        // it keeps its first value.
        row.put("listKey", PlaylistStore.buildKey(playlist.getServerId(), false));
        playlist.setId(SongRepository.db().insert("album", null, row));
        return playlist.getId();
    }

    public void update(Playlist playlist) {
        SongRepository.db().update("album", row(playlist), "_id = ?",
            new String[] { String.valueOf(playlist.getId()) });
    }

    public void delete(long id) {
        // Removes the playlist's track entries first, matching trackListId to the local id, then
        // the album row itself.
        String[] args = { String.valueOf(id) };
        SongRepository.db().delete("trackListEntry", "trackListId = ?", args);
        SongRepository.db().delete("album", "_id = ?", args);
    }

    /**
     * Columns shared by insert and update; _id and modified are not written here, so an update
     * leaves the stored modified value as it was.
     */
    private static ContentValues row(Playlist playlist) {
        ContentValues row = new ContentValues();
        row.put("entityType", "playlist");
        row.put("serverId", playlist.getServerId());
        row.put("name", playlist.getName());
        row.put("imageUrlText", playlist.getImagePath());
        row.put("userId", playlist.getUserId());
        row.put("description", playlist.getDescription());
        row.put("privacy", playlist.getPrivacy());
        return row;
    }

    private static Playlist read(Cursor cursor) {
        try {
            // An empty cursor yields null, so a missing id or server id reads as absent rather
            // than throwing.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            playlist.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("serverId")));
            playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            playlist.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow("imageUrlText")));
            playlist.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
            playlist.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            playlist.setPrivacy(cursor.getString(cursor.getColumnIndexOrThrow("privacy")));
            playlist.setModifiedDate(cursor.getString(cursor.getColumnIndexOrThrow("modified")));
            return playlist;
        } finally {
            cursor.close();
        }
    }
}
