package com.lorrilio.controller;

/**
 * Life cycle of the music service's MediaPlayer.
 */
public enum PlayState {
    Stopped, Preparing, Playing, Paused
}
