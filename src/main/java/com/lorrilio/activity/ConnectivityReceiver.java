/*
 * On every broadcast it receives, the receiver asks NetworkUtils.isOffline and finishes its
 * download queue screen only in that case, whatever the intent carries.
 */
package com.lorrilio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrilio.network.NetworkUtils;

/**
 * Closes the download queue screen when the device goes offline.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final DownloadQueueActivity activity;

    ConnectivityReceiver(DownloadQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isOffline(context)) {
            activity.finish();
        }
    }
}
