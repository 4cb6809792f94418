/*
 * Owns the RemoteControlClient that drives the lock-screen controls and media buttons;
 * RemoteControlRegistrar registers the client, and editMetadata wraps its editor in a
 * MetadataBuilder.
 */
package com.lorrilio.service;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The remote control (lock screen, media buttons) of the music service.
 */
class MediaSessionWrapper {
    private final RemoteControlClient client;

    /**
     * The client sends media button presses through this PendingIntent.
     */
    MediaSessionWrapper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    RemoteControlClient getClient() {
        return client;
    }

    void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    void enableTransportControls() {
        // Six transport keys are combined by bitwise OR into one flag set, which replaces any
        // flags set before.
        client.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * With startEmpty true the editor starts without the previous track's metadata; with false it
     * starts from the current metadata.
     */
    MetadataBuilder editMetadata(boolean startEmpty) {
        return new MetadataBuilder(client.editMetadata(startEmpty));
    }
}
