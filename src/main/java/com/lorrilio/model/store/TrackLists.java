package com.lorrilio.model.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.data.SongRepository;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.model.Song;

import java.util.List;

/**
 * The named track lists of the album table (an album, a playlist, a tab's songs) and their
 * entries, shared by the stores.
 */
final class TrackLists {

    private TrackLists() {
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(BaseLorrilioApplication.getInstance()).getWritableDatabase();
    }

    /**
     * The album row stored under this key, or null; the caller closes it.
     */
    static Cursor findRow(String listKey) {
        Cursor cursor = db().query("album", null, "listKey = ?", new String[] {listKey}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * Stores the row under its key (replacing the one there) and, when given, its songs as its
     * entries in order; returns the row's id.
     */
    static long save(String listKey, ContentValues row, List<Song> songs) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            row.put("listKey", listKey);
            long id;
            Cursor cursor = findRow(listKey);
            if (cursor != null) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                cursor.close();
                db.update("album", row, "_id = ?", new String[] {String.valueOf(id)});
            } else {
                id = db.insert("album", null, row);
            }
            if (songs != null) {
                db.delete("trackListEntry", "trackListId = ?", new String[] {String.valueOf(id)});
                SongRepository.instance.saveAll(songs);
                int index = 0;
                for (Song song : songs) {
                    ContentValues entry = new ContentValues();
                    entry.put("trackListId", id);
                    entry.put("trackId", song.getId());
                    entry.put("trackListIndex", index++);
                    db.insert("trackListEntry", null, entry);
                }
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }
}
