package com.lorrilio.facebook;

/**
 * A Facebook authorization or dialog that the user cancelled.
 */
public class FacebookCancel extends Exception {

    public FacebookCancel(String message) {
        super(message);
    }
}
