package com.lorrilio.util;

/**
 * The billing's answer to a purchase: code -1 error, 100 being processed, 101 consent page at url.
 */
public class PurchaseResult {

    public int code;
    public String url;
}
