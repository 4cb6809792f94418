/*
 * Shared database access for the loaders' downloaded lists.
 */
package com.lorrilio.loader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.db.DatabaseHelper;

/**
 * The downloaded albums and playlists: stored track lists of a kind with a downloaded track.
 */
final class LocalLists {

    private LocalLists() {
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(BaseLorrilioApplication.getInstance()).getWritableDatabase();
    }

    static Cursor downloaded(String entityType) {
        // Albums and playlists share the album table and are told apart by entityType. A list
        // qualifies when any of its entries' tracks has a local file, and results are ordered by
        // name. The caller closes the cursor.
        return db().rawQuery("SELECT * FROM album WHERE entityType = ? AND _id IN (SELECT trackListId"
            + " FROM trackListEntry JOIN track ON track._id = trackListEntry.trackId"
            + " WHERE track.localPath IS NOT NULL) ORDER BY name", new String[] {entityType});
    }
}
