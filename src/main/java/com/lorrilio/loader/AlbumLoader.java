/*
 * Backs DataLoader for albums: local loading lists the downloaded albums, and rows from the server
 * are saved into AlbumStore.
 */
package com.lorrilio.loader;

import android.database.Cursor;

import com.lorrilio.controller.ProgressListener;
import com.lorrilio.model.Album;
import com.lorrilio.model.TimedCache;
import com.lorrilio.model.store.AlbumStore;

import java.util.List;

/**
 * Loads albums; the downloaded ones are the stored albums with a downloaded song.
 */
public class AlbumLoader extends DataLoader<Album> {

    public AlbumLoader(TimedCache<?> cache, ProgressListener listener) {
        super(cache, listener, Album.class);
    }

    @Override
    protected Page<Album> loadLocal(String id) {
        // The id after the prefix is unused; every downloaded album comes back in this single
        // page, with total set to its size.
        Page<Album> page = new Page<Album>();
        Cursor cursor = LocalLists.downloaded("album");
        try {
            while (cursor.moveToNext()) {
                page.items.add(AlbumStore.instance.find(cursor.getString(cursor.getColumnIndexOrThrow("listKey"))));
            }
        } finally {
            // Closed in finally so a failing lookup doesn't leave the cursor open.
            cursor.close();
        }
        page.total = page.items.size();
        return page;
    }

    @Override
    protected void store(List<Album> rows) {
        // Called on the loader's worker thread before the page reaches the cache.
        for (Album album : rows) {
            AlbumStore.instance.save(album);
        }
    }
}
