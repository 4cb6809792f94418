/*
 * Reads and writes songs in the track table, where a song's row _id is set to its server id
 * whenever it has one. db() gives every class in this package the writable database of the current
 * application's DatabaseHelper. save merges an incoming song with the stored row, keeping its
 * download state, and then replaces the whole row. fromCursor turns any cursor positioned on a
 * track row into a Song and is shared with the list queries elsewhere. Lookups go by row id:
 * directly, through a "song/{id}" key, or as a batch.
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs in the local track table, kept under their server id.
 */
public class SongRepository {
    public static final SongRepository instance = new SongRepository();

    /**
     * The method is package-private so the other data classes share one store. It is fetched anew
     * on each call and never closed by its callers.
     */
    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(BaseLorrilioApplication.getInstance()).getWritableDatabase();
    }

    /**
     * The song named by a key of the form "song/{serverId}", or null.
     */
    public Song get(String key) {
        // A null key or any other prefix, such as "album/3", yields null without a query.
        if (key == null || !key.startsWith("song/")) {
            return null;
        }
        try {
            // "song/42" looks up row 42. "song/" or "song/abc" makes parseLong throw, and that is
            // turned into null.
            return findById(Long.parseLong(key.substring("song/".length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Song findById(long id) {
        // The query matches _id, which save sets to the server id, so a server id can be passed
        // here directly.
        Cursor cursor = db().query("track", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored songs with these ids, in the order of the ids; unknown ids are left out.
     */
    public List<Song> getSongs(long[] ids) {
        List<Song> songs = new ArrayList<Song>();
        // One query per id. An id given twice yields the song twice, and ids with no row are
        // skipped.
        for (long id : ids) {
            Song song = findById(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Stores the song under its server id. A stored local path and download flag are kept when
     * the song brings none (a song fetched again from the server).
     */
    public void save(Song song) {
        // The server id wins as the row key. A song with a server id of 0 or less keeps the id it
        // already has.
        if (song.getServerId() > 0) {
            song.setId(song.getServerId());
        }
        Song stored = findById(song.getId());
        // Merging happens only when the incoming song brings no path: the stored path is copied
        // and the queued flag is ORed, so stored true and incoming false gives true. A song that
        // brings its own path keeps its own path and flag.
        if (stored != null && song.getLocalPath() == null) {
            song.setLocalPath(stored.getLocalPath());
            song.setDownloadQueued(song.isDownloadQueued() || stored.isDownloadQueued());
        }
        ContentValues values = new ContentValues();
        values.put("_id", song.getId());
        values.put("serverId", song.getServerId());
        values.put("title", song.getTitle());
        values.put("albumName", song.getAlbumName());
        values.put("singerName", song.getArtist());
        values.put("duration", song.getDuration());
        values.put("likesCount", song.getLikesCount());
        values.put("imageUrlText", song.getImageUrl());
        values.put("urlPath", song.getUrlPath());
        values.put("streamUrl", song.getStreamUrl());
        values.put("localPath", song.getLocalPath());
        values.put("size", song.getSize());
        values.put("downloadPermission", song.getDownloadPermission());
        values.put("downloadQueued", song.isDownloadQueued() ? 1 : 0);
        // With CONFLICT_REPLACE, an existing row with the same _id is replaced whole, so every
        // column is written from the merged song.
        db().insertWithOnConflict("track", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveAll(List<Song> songs) {
        SQLiteDatabase db = db();
        // The batch becomes one write. If any save throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            for (Song song : songs) {
                save(song);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cursor must be on a row that has all of these columns, as SELECT track.* gives. A
     * missing column makes getColumnIndexOrThrow throw, and the cursor is not moved.
     */
    public static Song fromCursor(Cursor cursor) {
        Song song = new Song();
        song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        song.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("serverId")));
        song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        song.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
        song.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("singerName")));
        song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        song.setLikesCount(cursor.getLong(cursor.getColumnIndexOrThrow("likesCount")));
        song.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow("imageUrlText")));
        song.setUrlPath(cursor.getString(cursor.getColumnIndexOrThrow("urlPath")));
        song.setStreamUrl(cursor.getString(cursor.getColumnIndexOrThrow("streamUrl")));
        song.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("localPath")));
        song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        song.setDownloadPermission(cursor.getInt(cursor.getColumnIndexOrThrow("downloadPermission")));
        // Any nonzero value reads as queued, which matches the 1/0 that save writes.
        song.setDownloadQueued(cursor.getInt(cursor.getColumnIndexOrThrow("downloadQueued")) != 0);
        return song;
    }
}
