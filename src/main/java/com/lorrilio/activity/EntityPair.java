package com.lorrilio.activity;

import com.lorrilio.model.Album;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.UserInfo;

/**
 * A loaded album or playlist together with what came with it: the owner's user info for an album
 * or playlist page, or the user's local copy of a playlist.
 */
public class EntityPair<E, D> {

    final E entity;

    final D details;

    /** Download state of the entity's tracks, shown in the page header. */
    int downloadStatus;

    public EntityPair(E entity, D details) {
        this.entity = entity;
        this.details = details;
    }

    public final Album getAlbum() {
        return entity instanceof Album && !(entity instanceof Playlist) ? (Album) entity : null;
    }

    public final Playlist getPlaylist() {
        return entity instanceof Playlist ? (Playlist) entity : null;
    }

    public final UserInfo getUserInfo() {
        return details instanceof UserInfo ? (UserInfo) details : null;
    }
}
