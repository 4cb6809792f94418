package com.lorrilio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrilio.subscription.SubscriptionManager;

/**
 * Follows the subscription state on the status screen: closes it when the subscription is gone,
 * else shows the new balance.
 */
class SubscriptionStatusReceiver extends BroadcastReceiver {

    private final SubscriptionPreferenceActivity activity;

    SubscriptionStatusReceiver(SubscriptionPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SubscriptionManager.isSubscribed()) {
            activity.finish();
        } else {
            activity.showBalance(SubscriptionManager.getCurrentPlan());
        }
    }
}
