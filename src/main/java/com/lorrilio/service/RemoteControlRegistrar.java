package com.lorrilio.service;

import android.media.AudioManager;

/**
 * Registers the lock-screen remote control of the music service.
 */
final class RemoteControlRegistrar {
    private RemoteControlRegistrar() {
    }

    static void register(AudioManager audioManager, MediaSessionWrapper session) {
        audioManager.registerRemoteControlClient(session.getClient());
    }
}
