/*
 * Requests music audio focus for the service and turns each focus change the system reports into a
 * call on the PlaybackControl it was built with. Because the helper registers itself as the
 * listener, abandonFocus must pass the same instance that requestFocus passed.
 */
package com.lorrilio.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons music audio focus and passes focus changes on to the service.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final PlaybackControl control;

    AudioFocusHelper(Context context, PlaybackControl control) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.control = control;
    }

    /**
     * True only when the system grants focus at once; any other answer is reported as false.
     */
    boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus change codes other than these four are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                control.onFocusGained();
                break;
            // Permanent and transient losses are treated alike, both as a loss without ducking.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                control.onFocusLost(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                control.onFocusLost(true);
                break;
        }
    }
}
