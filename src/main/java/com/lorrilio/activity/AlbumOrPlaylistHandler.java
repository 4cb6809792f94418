package com.lorrilio.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Told by the album and playlist stores when a page's entity could not be fetched (the message is
 * the HTTP status): the page stops waiting and shows what it has.
 */
final class AlbumOrPlaylistHandler extends Handler {

    private final WeakReference<AlbumOrPlaylistActivity> activity;

    AlbumOrPlaylistHandler(AlbumOrPlaylistActivity activity) {
        this.activity = new WeakReference<AlbumOrPlaylistActivity>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        AlbumOrPlaylistActivity page = activity.get();
        if (page != null && !page.isFinishing()) {
            page.updateStatus(false, page.getLoadedCount());
        }
    }
}
