package com.lorrilio.activity;

/**
 * Whether the app shows only downloaded music (set by My Downloads).
 */
public final class OfflineMode {

    public static boolean enabled;

    private OfflineMode() {
    }
}
