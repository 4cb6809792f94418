/*
 * Backs DataLoader for playlists, reading downloaded ones through LocalLists and saving rows from
 * the server into PlaylistStore.
 */
package com.lorrilio.loader;

import android.database.Cursor;

import com.lorrilio.controller.ProgressListener;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.TimedCache;
import com.lorrilio.model.store.PlaylistStore;

import java.util.List;

/**
 * Loads playlists; the downloaded ones are the stored playlists with a downloaded song.
 */
public class PlaylistLoader extends DataLoader<Playlist> {

    public PlaylistLoader(TimedCache<?> cache, ProgressListener listener) {
        super(cache, listener, Playlist.class);
    }

    @Override
    protected Page<Playlist> loadLocal(String id) {
        // The id after the prefix is unused; all downloaded playlists arrive in one page whose
        // total is its own size.
        Page<Playlist> page = new Page<Playlist>();
        Cursor cursor = LocalLists.downloaded("playlist");
        try {
            while (cursor.moveToNext()) {
                page.items.add(PlaylistStore.instance.find(cursor.getString(cursor.getColumnIndexOrThrow("listKey"))));
            }
        } finally {
            // Closed even when a store lookup throws.
            cursor.close();
        }
        page.total = page.items.size();
        return page;
    }

    @Override
    protected void store(List<Playlist> rows) {
        // Runs on the worker thread, one save per playlist, before the page is handed to the
        // cache.
        for (Playlist playlist : rows) {
            PlaylistStore.instance.save(playlist);
        }
    }
}
