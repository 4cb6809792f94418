package com.lorrilio.data;

import android.database.Cursor;

import com.lorrilio.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads ordered lists of songs: a stored track list (trackListEntry) or a cursor over track rows.
 */
public class TrackListRepository {
    public static final TrackListRepository INSTANCE = new TrackListRepository();

    /**
     * The songs of a cursor over track rows, in cursor order; the cursor is closed.
     */
    public List<Song> getSongs(Cursor cursor) {
        List<Song> songs = new ArrayList<Song>();
        try {
            while (cursor.moveToNext()) {
                songs.add(SongRepository.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * The songs of the track list with this id (an album row), in list order.
     */
    public List<Song> getSongs(long trackListId) {
        return getSongs(SongRepository.db().rawQuery("SELECT track.* FROM trackListEntry"
                + " JOIN track ON track._id = trackListEntry.trackId WHERE trackListEntry.trackListId = ?"
                + " ORDER BY trackListEntry.trackListIndex", new String[]{String.valueOf(trackListId)}));
    }
}
