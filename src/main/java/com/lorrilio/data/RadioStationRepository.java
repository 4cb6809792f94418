/*
 * Keeps radio stations in the radioStream table, using the database that SongRepository.db() hands
 * out. A station is keyed by its stationId text. Saving updates the row with that id and inserts a
 * row only when none matched, so saving a known station again changes that row. Reads either find
 * one station by id or list every station in insertion order, with stationId exposed as the
 * integer serverId.
 */
package com.lorrilio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorrilio.api.RadioStationInfo;
import com.lorrilio.model.RadioStation;

/**
 * Radio stations in the local radioStream table.
 */
public class RadioStationRepository {
    public static final RadioStationRepository INSTANCE = new RadioStationRepository();

    /**
     * The text column is compared with the decimal form of the id, so 42 matches only "42". Only
     * the first matching row is read, and the image URL is not loaded.
     */
    public static RadioStation findStation(long serverId) {
        Cursor cursor = SongRepository.db().query("radioStream", null, "stationId = ?",
                new String[]{String.valueOf(serverId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RadioStation station = new RadioStation();
            station.stationId = cursor.getString(cursor.getColumnIndexOrThrow("stationId"));
            station.stationName = cursor.getString(cursor.getColumnIndexOrThrow("stationName"));
            station.pageUrl = cursor.getString(cursor.getColumnIndexOrThrow("pageUrl"));
            return station;
        } finally {
            // The finally block closes the cursor on both returns, including the null one.
            cursor.close();
        }
    }

    public void addStation(RadioStation station) {
        save(station.stationId, station.stationName, station.pageUrl, null);
    }

    public void addStation(RadioStationInfo info) {
        // The numeric id is stored as its decimal string, which is the same form findStation
        // searches for.
        save(String.valueOf(info.getId()), info.getName(), info.getPageUrl(), info.getImageUrl());
    }

    private void save(String stationId, String name, String pageUrl, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("stationId", stationId);
        values.put("stationName", name);
        values.put("pageUrl", pageUrl);
        // Leaving the key out means an update keeps whatever image URL is already stored, so
        // saving a RadioStation (which has no image) does not erase it.
        if (imageUrl != null) {
            values.put("imageUrlText", imageUrl);
        }
        // update returns the number of rows it changed. Zero means no row has this id yet, so the
        // first save of "7" inserts a row and a later save updates it.
        if (SongRepository.db().update("radioStream", values, "stationId = ?", new String[]{stationId}) == 0) {
            SongRepository.db().insert("radioStream", null, values);
        }
    }

    /**
     * All stations as rows of _id, serverId, name, imageUrlText, in the order they were stored.
     */
    public static Cursor getAllStations() {
        return SongRepository.db().rawQuery("SELECT _id, CAST(stationId AS INTEGER) AS serverId,"
                + " stationName AS name, imageUrlText FROM radioStream ORDER BY _id", null);
    }

    /**
     * Server id of the first stored station, or -1 when none is stored.
     */
    public long getFirstStationId() {
        Cursor cursor = getAllStations();
        try {
            // Column 1 is the serverId alias from getAllStations. Ordering by _id makes this the
            // earliest stored row.
            return cursor.moveToFirst() ? cursor.getLong(1) : -1;
        } finally {
            cursor.close();
        }
    }
}
