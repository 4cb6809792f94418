package com.lorrilio.facebook.auth;

/**
 * Permission sets asked of Facebook.
 */
public final class FacebookPermissions {

    /** Posting a link to the user's feed. */
    public static final String[] SHARE = { "publish_stream" };

    private FacebookPermissions() {
    }
}
