package com.lorrilio.data;

import android.database.Cursor;

/**
 * Cursors for list adapters over stored track lists.
 */
public final class TrackCursors {

    private TrackCursors() {
    }

    /** The list's entries in order: _id (the entry), trackId and the track's shown columns. */
    public static Cursor forPlaylist(long listId) {
        return SongRepository.db().rawQuery("SELECT trackListEntry._id AS _id, trackListEntry.trackId AS trackId,"
            + " track.imageUrlText AS imageUrlText, track.title AS title, track.albumName AS albumName,"
            + " track.likesCount AS likesCount FROM trackListEntry LEFT JOIN track ON track._id = trackListEntry.trackId"
            + " WHERE trackListEntry.trackListId = ? ORDER BY trackListEntry.trackListIndex",
            new String[] { String.valueOf(listId) });
    }
}
