package com.lorrilio.controller;

import android.os.Handler;
import android.os.Looper;

import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.PlaylistSummary;
import com.lorrilio.model.TimedCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a list of playlists (the cache's path, e.g. user/{id}/playlists) into its cache, tells the
 * list when it has rows, and hands the playlist the user picks to its listener.
 */
public class PlaylistSyncer {

    private static final int PAGE = 100;

    private final TimedCache<PlaylistSummary> cache;
    private final ProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onSynced;
    private volatile boolean stopped;

    /** The answer of a list of playlists. */
    static class PlaylistPage {
        int total;
        List<Playlist> items = new ArrayList<Playlist>();
    }

    public PlaylistSyncer(TimedCache<PlaylistSummary> cache, ProgressListener listener) {
        this.cache = cache;
        this.listener = listener;
    }

    public void setOnSyncedListener(Runnable onSynced) {
        this.onSynced = onSynced;
    }

    /** Loads the list when forced or when its rows are stale. */
    public void sync(boolean force) {
        stopped = false;
        if (!force && !cache.isExpired()) {
            synced();
            return;
        }
        final String path = cache.getFragmentName();
        cache.setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse<PlaylistPage> response = ApiClient.get(path + "?start=0&count=" + PAGE, PlaylistPage.class);
                if (response.getStatusCode() == 200 && response.getData() != null && path.equals(cache.getFragmentName())) {
                    cache.reset();
                    cache.addPage(response.getData().items, response.getData().total);
                }
                cache.setLoading(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synced();
                    }
                });
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    /** The user picked this playlist (server id). */
    public void select(long playlistServerId) {
        listener.onProgress(playlistServerId);
    }

    private void synced() {
        if (!stopped && onSynced != null) {
            onSynced.run();
        }
    }
}
