package com.lorrilio.service;

/**
 * The music service's hold on audio focus.
 */
enum AudioFocus {
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
