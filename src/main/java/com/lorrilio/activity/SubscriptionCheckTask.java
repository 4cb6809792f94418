/*
 * Runs the subscription refresh off the main thread, then updates the account rows on the main
 * thread only after the refresh returns.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;

import com.lorrilio.subscription.SubscriptionManager;

/**
 * Reads the subscription status again, then refreshes the settings' account rows.
 */
class SubscriptionCheckTask extends AsyncTask<Void, Void, Void> {

    private final EditPreferenceActivity activity;

    SubscriptionCheckTask(EditPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SubscriptionManager.instance.refresh();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updateAccountPreferences();
    }
}
