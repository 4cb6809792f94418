package com.lorrilio.facebook;

/**
 * A Facebook request or authorization that failed.
 */
public class FacebookError extends Exception {

    public FacebookError(String message) {
        super(message);
    }
}
