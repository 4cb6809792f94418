package com.lorrilio.service;

/**
 * Told by AudioFocusHelper when audio focus comes and goes.
 */
interface PlaybackControl {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
