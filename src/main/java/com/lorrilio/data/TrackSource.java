/*
 * Edits the entries of one track list in trackListEntry, which stay ordered by trackListIndex.
 * addTracks appends after the current count, and saveTracks deletes all entries and then appends,
 * both inside a transaction. moveTrack and removeTrack rewrite the indexes as 0..n-1 in entry
 * order. describe can set the entity type, name and server id on the list's album row. getTracks
 * reads the list back as songs joined to their track rows.
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the entries of a stored track list (trackListEntry, kept in trackListIndex order 0..n-1).
 * Track ids are the ids of track rows (= the songs' server ids).
 */
public final class TrackSource {

    public static final TrackSource instance = new TrackSource();

    private TrackSource() {
    }

    /** Appends the tracks; a given entity type, name or server id is stored on the list's row. */
    public void addTracks(long listId, long[] trackIds, String entityType, String name, long serverId) {
        // Indexes start at the current count, so a list with 3 entries gets new ones at 3, 4 and
        // so on. This holds only while the indexes are 0..n-1. When called from saveTracks, this
        // transaction nests inside the caller's.
        SQLiteDatabase db = SongRepository.db();
        db.beginTransaction();
        try {
            describe(listId, entityType, name, serverId);
            int index = count(listId);
            for (long trackId : trackIds) {
                insert(listId, trackId, index++);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the list's tracks by these, in this order. */
    public void saveTracks(long listId, long[] trackIds, String entityType, String name, long serverId) {
        SQLiteDatabase db = SongRepository.db();
        db.beginTransaction();
        try {
            // Deleting first makes count return 0 inside addTracks, so the new entries are
            // numbered from 0.
            db.delete("trackListEntry", "trackListId = ?", new String[] { String.valueOf(listId) });
            addTracks(listId, trackIds, entityType, name, serverId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Moves the entry at position from to position to, shifting those between. */
    public void moveTrack(long listId, int from, int to) {
        List<Long> entries = entryIds(listId);
        // An out-of-range position leaves the list untouched.
        if (from < 0 || to < 0 || from >= entries.size() || to >= entries.size()) {
            return;
        }
        // Example: [a,b,c,d] with from 0 and to 2 becomes [b,c,d] and then [b,c,a,d]. reindex then
        // writes the indexes 0 to 3 in that order.
        entries.add(to, entries.remove(from));
        reindex(entries);
    }

    /** Removes the entry with this row id. */
    public void removeTrack(long listId, int entryId) {
        // Matching listId as well means an entry of another list is never removed. reindex then
        // closes the gap, so indexes 0 and 2 become 0 and 1.
        SongRepository.db().delete("trackListEntry", "_id = ? AND trackListId = ?",
            new String[] { String.valueOf(entryId), String.valueOf(listId) });
        reindex(entryIds(listId));
    }

    public List<Song> getTracks(long listId, String orderBy) {
        // Any orderBy other than "trackListIndex", null included, sorts by entry _id, which is
        // insertion order. Only these two fixed names reach the SQL. The inner JOIN drops entries
        // that have no track row.
        return TrackListRepository.INSTANCE.getSongs(SongRepository.db().rawQuery("SELECT track.* FROM trackListEntry"
            + " JOIN track ON track._id = trackListEntry.trackId WHERE trackListEntry.trackListId = ?"
            + " ORDER BY trackListEntry." + ("trackListIndex".equals(orderBy) ? "trackListIndex" : "_id"),
            new String[] { String.valueOf(listId) }));
    }

    private void describe(long listId, String entityType, String name, long serverId) {
        ContentValues row = new ContentValues();
        if (entityType != null) {
            row.put("entityType", entityType);
        }
        if (name != null) {
            row.put("name", name);
        }
        // A server id of 0 or less means none was given. Columns that are not given are left as
        // they are.
        if (serverId > 0) {
            row.put("serverId", serverId);
        }
        // With nothing to set, no update runs. If the album row is missing, the update changes
        // nothing and no row is created.
        if (row.size() > 0) {
            SongRepository.db().update("album", row, "_id = ?", new String[] { String.valueOf(listId) });
        }
    }

    private static int count(long listId) {
        Cursor cursor = SongRepository.db().rawQuery("SELECT COUNT(*) FROM trackListEntry WHERE trackListId = ?",
            new String[] { String.valueOf(listId) });
        try {
            // COUNT(*) always returns one row, so the 0 is only a fallback.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static void insert(long listId, long trackId, int index) {
        ContentValues entry = new ContentValues();
        entry.put("trackListId", listId);
        entry.put("trackId", trackId);
        entry.put("trackListIndex", index);
        SongRepository.db().insert("trackListEntry", null, entry);
    }

    private static List<Long> entryIds(long listId) {
        List<Long> ids = new ArrayList<Long>();
        // Ordering by trackListIndex makes list positions match the from and to of moveTrack.
        Cursor cursor = SongRepository.db().query("trackListEntry", new String[] { "_id" }, "trackListId = ?",
            new String[] { String.valueOf(listId) }, null, null, "trackListIndex");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static void reindex(List<Long> entryIds) {
        SQLiteDatabase db = SongRepository.db();
        db.beginTransaction();
        try {
            // Each entry's index becomes its position in the list, so the order of the list
            // decides the stored order.
            for (int i = 0; i < entryIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("trackListIndex", i);
                db.update("trackListEntry", values, "_id = ?", new String[] { String.valueOf(entryIds.get(i)) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
