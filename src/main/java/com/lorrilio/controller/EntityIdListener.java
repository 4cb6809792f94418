package com.lorrilio.controller;

import com.lorrilio.activity.AlbumOrPlaylistActivity;

/**
 * Told the id of the entity that an album or playlist page has loaded.
 */
public interface EntityIdListener {
    void onEntityIdLoaded(AlbumOrPlaylistActivity activity, long id);
}
