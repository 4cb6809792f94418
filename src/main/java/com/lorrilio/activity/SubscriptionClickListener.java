package com.lorrilio.activity;

import android.preference.Preference;

import com.lorrilio.controller.Navigator;

/**
 * A subscription row tapped by a user who is not subscribed: opens the plans.
 */
class SubscriptionClickListener implements Preference.OnPreferenceClickListener {

    private final EditPreferenceActivity activity;

    SubscriptionClickListener(EditPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Navigator.openSubscriptionSelection(activity, "com.lorrilio.subscription.type.default", "settings");
        return true;
    }
}
