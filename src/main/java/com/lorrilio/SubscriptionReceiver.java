package com.lorrilio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrilio.controller.Navigator;
import com.lorrilio.subscription.SubscriptionManager;

/**
 * The application's receiver of the subscription broadcasts: a free user out of streaming quota is
 * offered a subscription; a changed subscription state brings the downloads in line with it.
 */
public class SubscriptionReceiver extends BroadcastReceiver {

    static final String UNDER_QUOTA = "com.lorrilio.subscription.under.quota";
    static final String STATE_CHANGE = "com.lorrilio.subscription.subsc.state.change";

    private final LorrilioApplication application;

    public SubscriptionReceiver(LorrilioApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UNDER_QUOTA.equals(intent.getAction())) {
            Navigator.openSubscriptionSelection(application, "com.lorrilio.subscription.type.default", "quota");
        } else if (STATE_CHANGE.equals(intent.getAction())) {
            SubscriptionManager.instance.sync(false);
        }
    }
}
