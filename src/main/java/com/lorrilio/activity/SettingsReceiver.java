package com.lorrilio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the settings' account rows when the subscription state changes.
 */
class SettingsReceiver extends BroadcastReceiver {

    private final EditPreferenceActivity activity;

    SettingsReceiver(EditPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateAccountPreferences();
    }
}
