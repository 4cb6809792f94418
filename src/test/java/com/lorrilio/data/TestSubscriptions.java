package com.lorrilio.data;

import com.lorrilio.model.SubscriptionPlan;

/** Test-only path to a subscribed state: main code sets the plan only from the server's status. */
public final class TestSubscriptions {

    private TestSubscriptions() {
    }

    public static SubscriptionPlan subscribe() {
        SubscriptionPlan plan = new SubscriptionPlan();
        plan.planName = "Gold Monthly";
        plan.remaining = 12;
        plan.unit = "songs";
        plan.dataBalance = 2;
        plan.dataUnit = "GB";
        plan.startDate = "2026-12-01";
        plan.endDate = "2026-12-31";
        SubscriptionRepository.instance.setCurrentPlan(plan);
        return plan;
    }

    public static void unsubscribe() {
        SubscriptionRepository.instance.setCurrentPlan(null);
    }
}
