package com.lorrilio.sync;

/**
 * Names a playlist sync for SyncService (its simple name is the "classname" extra).
 */
public final class SyncedPlaylist {
    private SyncedPlaylist() {
    }
}
