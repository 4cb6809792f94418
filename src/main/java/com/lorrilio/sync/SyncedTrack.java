package com.lorrilio.sync;

/**
 * Names a track sync for SyncService (its simple name is the "classname" extra).
 */
public final class SyncedTrack {
    private SyncedTrack() {
    }
}
