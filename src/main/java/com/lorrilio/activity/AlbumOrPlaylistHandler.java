package com.lorrilio.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings an album or playlist page's loading news to the main thread.
 */
final class AlbumOrPlaylistHandler extends Handler {

    static final int TRACKS_LOADED = 1;

    private final WeakReference<AlbumOrPlaylistActivity> activity;

    AlbumOrPlaylistHandler(AlbumOrPlaylistActivity activity) {
        this.activity = new WeakReference<AlbumOrPlaylistActivity>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        AlbumOrPlaylistActivity page = activity.get();
        if (page != null && !page.isFinishing() && TRACKS_LOADED == message.what) {
            page.updateStatus(true, page.getLoadedCount());
        }
    }
}
