/*
 * Persists the play queue so it outlives the process: the songs are saved to the track table,
 * their order to playerQueue rows, and the current index to the settings under
 * playerQueuePosition. getCurrentQueue joins the two tables back in stored order.
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.model.Song;
import com.lorrilio.util.PreferenceStore;

import java.util.List;

/**
 * The stored play queue (playerQueue rows: track and position) and the current position in it, so
 * the queue outlives the process.
 */
public class QueueRepository {
    public static final QueueRepository INSTANCE = new QueueRepository();

    /**
     * A cursor over the queued track rows in queue order.
     */
    public Cursor getCurrentQueue() {
        // The returned cursor is left open; the caller must close it.
        return SongRepository.db().rawQuery("SELECT track.* FROM playerQueue"
                + " JOIN track ON track._id = playerQueue.trackId ORDER BY playerQueue.position", null);
    }

    public void saveQueue(List<Song> songs, int position) {
        SongRepository.instance.saveAll(songs);
        SQLiteDatabase db = SongRepository.db();
        db.beginTransaction();
        try {
            // The old queue is cleared and the new one written in one transaction, so a failure
            // part way keeps the previous queue; positions run 0, 1, 2 and so on in list order.
            db.delete("playerQueue", null, null);
            int index = 0;
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                values.put("trackId", song.getId());
                values.put("position", index++);
                db.insert("playerQueue", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        savePosition(position);
    }

    public int getCurrentPosition() {
        // Gives 0 when no position has been saved yet.
        return PreferenceStore.getPreferences(BaseLorrilioApplication.getInstance()).getInt("playerQueuePosition", 0);
    }

    public void savePosition(int position) {
        PreferenceStore.getEditor(BaseLorrilioApplication.getInstance()).putInt("playerQueuePosition", position).commit();
    }
}
