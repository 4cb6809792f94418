package com.lorrilio.model;

/**
 * The user's current subscription as the server reports it: plan name, what is left of it
 * ("remaining" in "unit", e.g. songs or days), data balance and the plan's dates (yyyy-MM-dd).
 */
public class SubscriptionPlan {

    public String planName;
    public int remaining;
    public String unit;
    public long dataBalance;
    public String dataUnit;
    public String startDate;
    public String endDate;
}
