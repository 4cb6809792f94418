/*
 * Refreshes the subscription off the main thread and passes the current plan to the status screen
 * on the main thread.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;

import com.lorrilio.model.SubscriptionPlan;
import com.lorrilio.subscription.SubscriptionManager;

/**
 * Reads the subscription status again and shows the plan's balance.
 */
class SubscriptionLoadTask extends AsyncTask<Void, Void, SubscriptionPlan> {

    private final SubscriptionPreferenceActivity activity;

    SubscriptionLoadTask(SubscriptionPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    protected SubscriptionPlan doInBackground(Void... params) {
        SubscriptionManager.instance.refresh();
        // The plan is read only after the refresh, so it reflects the refreshed status.
        return SubscriptionManager.getCurrentPlan();
    }

    @Override
    protected void onPostExecute(SubscriptionPlan plan) {
        activity.showBalance(plan);
    }
}
