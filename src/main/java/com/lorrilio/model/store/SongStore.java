package com.lorrilio.model.store;

import android.content.ContentValues;
import android.os.Handler;

import com.lorrilio.api.ApiResponse;
import com.lorrilio.data.SongRepository;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Song;

import java.util.List;

/**
 * Stores song lists and fetches songs from the server.
 */
public final class SongStore {

    public static final SongStore instance = new SongStore();

    private SongStore() {
    }

    /**
     * Stores the songs as the list under this key; returns the list's id.
     */
    public long save(String key, List<Song> songs) {
        ContentValues row = new ContentValues();
        row.put("entityType", "trackList");
        row.put("subtitle", key);
        return TrackLists.save(key, row, songs);
    }

    /**
     * How many of these songs wait in the download queue.
     */
    public int countQueued(List<Song> songs) {
        int count = 0;
        if (songs != null) {
            for (Song song : songs) {
                if (song.isDownloadQueued()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Fetches the song from the server and stores it; on failure the handler (if any) gets the
     * HTTP status as its message and null is returned.
     */
    public Song fetchSong(long serverId, String token, Handler handler) {
        ApiResponse<Song> response = ApiClient.get("song/" + serverId + (token == null ? "" : "?token=" + token), Song.class);
        if (response.getStatusCode() != 200 || response.getData() == null) {
            if (handler != null) {
                handler.sendEmptyMessage(response.getStatusCode());
            }
            return null;
        }
        SongRepository.instance.save(response.getData());
        return response.getData();
    }
}
