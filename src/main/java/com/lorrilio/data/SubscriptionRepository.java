package com.lorrilio.data;

import com.lorrilio.model.SubscriptionPlan;

/**
 * Holds the subscription state last reported by the server's subscription/status. Starts with
 * no plan: not subscribed.
 */
public final class SubscriptionRepository {

    public static final SubscriptionRepository instance = new SubscriptionRepository();

    private volatile SubscriptionPlan currentPlan;

    private SubscriptionRepository() {
    }

    public SubscriptionPlan getCurrentPlan() {
        return currentPlan;
    }

    /** Only the server's status answer (SubscriptionManager.refresh) sets it. */
    void setCurrentPlan(SubscriptionPlan plan) {
        currentPlan = plan;
    }

    /** Applies an answer of the server's subscription/status (null: none was had). */
    public static void update(SubscriptionStatus status) {
        instance.setCurrentPlan(status == null ? null : status.plan);
    }

    /** The server's answer to subscription/status. */
    public static class SubscriptionStatus {
        public boolean enabled;
        public int plans;
        public long subscriptionId = -1;
        public String email;
        public boolean partner;
        public boolean quotaExhausted;
        public String[] features;
        public SubscriptionPlan plan;
    }
}
