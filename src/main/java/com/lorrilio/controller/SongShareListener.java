package com.lorrilio.controller;

import com.lorrilio.model.Song;

/**
 * Told about each song that starts playing, so it can be published.
 */
public interface SongShareListener {
    void shareSong(Song song);
}
