package com.lorrilio.util;

import android.content.Context;

import com.lorrilio.activity.OfflineMode;
import com.lorrilio.network.NetworkUtils;

/**
 * The two sides of being online: the device has a network, and the app is not in offline mode.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    public static boolean hasNetwork(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isOnline() {
        return !OfflineMode.enabled;
    }
}
