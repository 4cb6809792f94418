package com.lorrilio.service;

/**
 * Why the music service stopped.
 */
enum StopReason {
    UserRequest
}
