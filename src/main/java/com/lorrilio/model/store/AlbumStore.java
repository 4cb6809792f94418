package com.lorrilio.model.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.lorrilio.api.ApiResponse;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Album;
import com.lorrilio.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums with their songs: stored under a key (see buildKey) and fetched from the server
 * (album/{id}).
 */
public final class AlbumStore {

    public static final AlbumStore instance = new AlbumStore();

    /** The answer of album/{id}: the album and its songs. */
    static class AlbumPage {
        Album album;
        List<Song> items = new ArrayList<Song>();
    }

    private AlbumStore() {
    }

    /**
     * The key an album is stored under; the downloaded-only view of it is a list of its own.
     */
    public static String buildKey(long serverId, boolean downloadedOnly) {
        return "album/" + serverId + (downloadedOnly ? "/download" : "");
    }

    public Album find(String key) {
        Cursor cursor = TrackLists.findRow(key);
        if (cursor == null) {
            return null;
        }
        Album album = new Album();
        try {
            read(cursor, album);
        } finally {
            cursor.close();
        }
        album.setSongs(TrackListRepository.INSTANCE.getSongs(album.getId()));
        return album;
    }

    static void read(Cursor cursor, Album album) {
        album.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        album.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("serverId")));
        album.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        album.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
        album.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow("imageUrlText")));
        album.setLikesCount(cursor.getLong(cursor.getColumnIndexOrThrow("likesCount")));
    }

    static ContentValues row(String entityType, Album album) {
        ContentValues row = new ContentValues();
        row.put("entityType", entityType);
        row.put("serverId", album.getServerId());
        row.put("name", album.getName());
        row.put("subtitle", album.getSubtitle());
        row.put("imageUrlText", album.getImagePath());
        row.put("likesCount", album.getLikesCount());
        return row;
    }

    /**
     * Stores the album (and its songs, when it has them) under its key.
     */
    public void save(Album album) {
        album.setId(TrackLists.save(buildKey(album.getServerId(), false), row("album", album),
            album.getSize() > 0 ? album.getSongs() : null));
    }

    /**
     * Fetches the album with its songs and stores it; on failure the handler (if any) gets the
     * HTTP status as its message and null is returned.
     */
    public Album fetchAlbum(long serverId, String token, Handler handler) {
        ApiResponse<AlbumPage> response = ApiClient.get("album/" + serverId
            + (token == null ? "" : "?token=" + token), AlbumPage.class);
        if (response.getStatusCode() != 200 || response.getData() == null || response.getData().album == null) {
            if (handler != null) {
                handler.sendEmptyMessage(response.getStatusCode());
            }
            return null;
        }
        Album album = response.getData().album;
        album.setSongs(response.getData().items);
        save(album);
        return album;
    }
}
