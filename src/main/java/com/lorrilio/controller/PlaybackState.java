package com.lorrilio.controller;

/**
 * Play state the music service publishes to PlaybackController.
 */
public enum PlaybackState {
    Stopped, Playing, Paused
}
