package com.lorrilio.model;

/**
 * One plan offered for purchase. A price of zero or less is a free trial.
 */
public class PlanOption {

    public long id;
    public int price;
    public String currency;
    public boolean prepaid;
    public boolean postpaid;
    public int duration;
    public String durationUnit;
    public int size;
    public String sizeUnit;
    public boolean preselected;
}
