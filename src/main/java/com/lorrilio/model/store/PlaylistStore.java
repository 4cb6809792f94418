package com.lorrilio.model.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.lorrilio.AuthManager;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists with their songs: stored under a key (see buildKey, or a name such as a scratch list)
 * and fetched from the server (playlist/{id}?user_id=).
 */
public final class PlaylistStore {

    public static final PlaylistStore instance = new PlaylistStore();

    /** The answer of playlist/{id}: the playlist and its songs. */
    static class PlaylistPage {
        Playlist playlist;
        List<Song> items = new ArrayList<Song>();
    }

    private PlaylistStore() {
    }

    public static String buildKey(long serverId, boolean downloadedOnly) {
        return "playlist/" + serverId + (downloadedOnly ? "/download" : "");
    }

    public Playlist find(String key) {
        Cursor cursor = TrackLists.findRow(key);
        if (cursor == null) {
            return null;
        }
        Playlist playlist = new Playlist();
        try {
            AlbumStore.read(cursor, playlist);
            playlist.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
            playlist.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            playlist.setPrivacy(cursor.getString(cursor.getColumnIndexOrThrow("privacy")));
            playlist.setCreatedDate(cursor.getString(cursor.getColumnIndexOrThrow("created")));
            playlist.setModifiedDate(cursor.getString(cursor.getColumnIndexOrThrow("modified")));
        } finally {
            cursor.close();
        }
        playlist.setSongs(TrackListRepository.INSTANCE.getSongs(playlist.getId()));
        return playlist;
    }

    /**
     * The playlist stored under this key; an empty one is stored there first when there is none.
     */
    public Playlist getPlaylist(String key) {
        Playlist playlist = find(key);
        if (playlist == null) {
            playlist = new Playlist();
            playlist.setName(key);
            playlist.setId(save(key, playlist));
        }
        return playlist;
    }

    long save(String key, Playlist playlist) {
        ContentValues row = AlbumStore.row("playlist", playlist);
        row.put("userId", playlist.getUserId());
        row.put("description", playlist.getDescription());
        row.put("privacy", playlist.getPrivacy());
        return TrackLists.save(key, row, playlist.getSize() > 0 ? playlist.getSongs() : null);
    }

    public void save(Playlist playlist) {
        playlist.setId(save(buildKey(playlist.getServerId(), false), playlist));
    }

    /**
     * Fetches the playlist with its songs for the logged-in user and stores it; on failure the
     * handler (if any) gets the HTTP status as its message and null is returned.
     */
    public Playlist fetchPlaylist(long serverId, String token, Handler handler) {
        ApiResponse<PlaylistPage> response = ApiClient.get("playlist/" + serverId + "?user_id="
            + AuthManager.instance.getUserServerId() + (token == null ? "" : "&token=" + token), PlaylistPage.class);
        if (response.getStatusCode() != 200 || response.getData() == null || response.getData().playlist == null) {
            if (handler != null) {
                handler.sendEmptyMessage(response.getStatusCode());
            }
            return null;
        }
        Playlist playlist = response.getData().playlist;
        playlist.setSongs(response.getData().items);
        save(playlist);
        return playlist;
    }
}
