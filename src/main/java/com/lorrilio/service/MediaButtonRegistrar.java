/*
 * Registers the given receiver component with AudioManager so that hardware media button events
 * are delivered to it.
 */
package com.lorrilio.service;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons to MusicIntentReceiver.
 */
final class MediaButtonRegistrar {
    private MediaButtonRegistrar() {
    }

    static void register(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
