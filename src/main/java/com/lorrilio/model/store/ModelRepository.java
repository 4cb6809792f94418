package com.lorrilio.model.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorrilio.data.TrackListRepository;
import com.lorrilio.model.QueueItem;

/**
 * The stored song lists as queue items: by key (a tab's songs, the download queue, an album or
 * playlist key) or by id.
 */
public final class ModelRepository {

    public static final ModelRepository instance = new ModelRepository();

    private ModelRepository() {
    }

    /**
     * The list stored under this key; an empty one is stored first when there is none.
     */
    public QueueItem getQueueItem(String key) {
        Cursor cursor = TrackLists.findRow(key);
        if (cursor == null) {
            ContentValues row = new ContentValues();
            row.put("entityType", "trackList");
            row.put("subtitle", key);
            TrackLists.save(key, row, null);
            cursor = TrackLists.findRow(key);
        }
        return read(cursor);
    }

    /**
     * The list with this id, or null.
     */
    public QueueItem getQueueItem(long id) {
        Cursor cursor = TrackLists.db().query("album", null, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return read(cursor);
    }

    private static QueueItem read(Cursor cursor) {
        QueueItem item = new QueueItem();
        try {
            item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            item.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
        } finally {
            cursor.close();
        }
        item.getSongs().addAll(TrackListRepository.INSTANCE.getSongs(item.getId()));
        return item;
    }
}
