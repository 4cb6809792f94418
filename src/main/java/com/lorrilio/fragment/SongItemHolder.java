package com.lorrilio.fragment;

/**
 * Tag of a song row: the id of the song it shows.
 */
public class SongItemHolder {
    private final long songId;

    public SongItemHolder(long songId) {
        this.songId = songId;
    }

    public long getSongId() {
        return songId;
    }
}
