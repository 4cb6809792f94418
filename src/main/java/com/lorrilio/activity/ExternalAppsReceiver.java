package com.lorrilio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the apps on external storage become available again, the Popular screen starts over.
 */
class ExternalAppsReceiver extends BroadcastReceiver {

    private final PopularActivity activity;

    ExternalAppsReceiver(PopularActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PopularActivity.restart(activity);
    }
}
