/*
 * Backs DataLoader for songs, reading downloaded tracks straight from the track table and saving
 * rows from the server through SongRepository.
 */
package com.lorrilio.loader;

import com.lorrilio.controller.ProgressListener;
import com.lorrilio.data.SongRepository;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.model.Song;
import com.lorrilio.model.TimedCache;

import java.util.List;

/**
 * Loads songs; the downloaded ones are the stored tracks with a local file.
 */
public class SongLoader extends DataLoader<Song> {

    public SongLoader(TimedCache<?> cache, ProgressListener listener) {
        super(cache, listener, Song.class);
    }

    @Override
    protected Page<Song> loadLocal(String id) {
        Page<Song> page = new Page<Song>();
        // A song counts as downloaded when its track has a localPath; all such songs come in one
        // title-ordered page, so total equals the item count.
        page.items = TrackListRepository.INSTANCE.getSongs(LocalLists.db().rawQuery(
            "SELECT * FROM track WHERE localPath IS NOT NULL ORDER BY title", null));
        page.total = page.items.size();
        return page;
    }

    @Override
    protected void store(List<Song> rows) {
        SongRepository.instance.saveAll(rows);
    }
}
