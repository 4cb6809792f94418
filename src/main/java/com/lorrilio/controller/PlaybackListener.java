package com.lorrilio.controller;

/**
 * Receives the player model's events, possibly off the UI thread.
 */
public interface PlaybackListener {
    void onPlayerEvent(PlaybackController controller, PlayerEvent event);

    /**
     * Radio turned on or off.
     */
    default void onRadioStateChanged(boolean state) {
    }
}
