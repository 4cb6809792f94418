package com.lorrilio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The play queue: its songs and the current position. replaceSongs also names where the songs
 * came from (type, name, id of the album, playlist or track list), as its callers give it.
 */
public class PlayerQueue {
    public static final PlayerQueue INSTANCE = new PlayerQueue();

    private final List<Song> songs = new ArrayList<Song>();
    private int position;

    public synchronized void replaceSongs(List<Song> newSongs, String type, String name, long id) {
        songs.clear();
        if (newSongs != null) {
            songs.addAll(newSongs);
        }
        position = 0;
    }

    public synchronized void appendSongs(List<Song> newSongs) {
        if (newSongs != null) {
            songs.addAll(newSongs);
        }
    }

    public static void setPosition(int position) {
        synchronized (INSTANCE) {
            if (position >= 0 && position < INSTANCE.songs.size()) {
                INSTANCE.position = position;
            }
        }
    }

    public static int getPosition() {
        return INSTANCE.position;
    }

    /**
     * The song at index, or null outside the queue.
     */
    public static Song getSong(int index) {
        synchronized (INSTANCE) {
            return index >= 0 && index < INSTANCE.songs.size() ? INSTANCE.songs.get(index) : null;
        }
    }

    public static int size() {
        return INSTANCE.songs.size();
    }

    public static List<Song> getSongs() {
        synchronized (INSTANCE) {
            return Collections.unmodifiableList(new ArrayList<Song>(INSTANCE.songs));
        }
    }

    /**
     * Ids of the queued songs in queue order, or null when the queue is empty.
     */
    public static List<Long> getTrackIds() {
        synchronized (INSTANCE) {
            if (INSTANCE.songs.isEmpty()) {
                return null;
            }
            List<Long> ids = new ArrayList<Long>();
            for (Song song : INSTANCE.songs) {
                ids.add(song.getId());
            }
            return ids;
        }
    }
}
