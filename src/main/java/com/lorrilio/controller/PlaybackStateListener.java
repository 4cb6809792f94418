package com.lorrilio.controller;

/**
 * Receives the play position (ms) about once a second while a track plays.
 */
public interface PlaybackStateListener {
    void onPositionChanged(int position);
}
