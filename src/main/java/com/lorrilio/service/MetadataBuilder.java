/*
 * Wraps a RemoteControlClient metadata editor in chainable setters; each put returns this, and
 * nothing reaches the remote control until apply() is called.
 */
package com.lorrilio.service;

import android.graphics.Bitmap;
import android.media.MediaMetadataEditor;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

/**
 * Fills the remote control's track metadata; apply() publishes it.
 */
class MetadataBuilder {
    private final RemoteControlClient.MetadataEditor editor;

    MetadataBuilder(RemoteControlClient.MetadataEditor editor) {
        this.editor = editor;
    }

    MetadataBuilder putString(int key, String value) {
        editor.putString(key, value);
        return this;
    }

    /**
     * Stored under the duration key that MediaMetadataRetriever defines.
     */
    MetadataBuilder putDuration(long duration) {
        editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return this;
    }

    MetadataBuilder putBitmap(Bitmap bitmap) {
        // Stored under the artwork bitmap key.
        editor.putBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
        return this;
    }

    void apply() {
        editor.apply();
    }
}
