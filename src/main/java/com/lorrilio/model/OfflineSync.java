package com.lorrilio.model;

import com.lorrilio.activity.OfflineMode;

/**
 * Takes the app offline: from then on the screens show and play downloaded songs only.
 */
public final class OfflineSync {
    public static final OfflineSync instance = new OfflineSync();

    private OfflineSync() {
    }

    public void goOffline() {
        OfflineMode.enabled = true;
    }
}
