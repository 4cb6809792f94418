/*
 * Stand-in: the Twitter sign-in and posting helpers (Twitter's service can't be had). It sends
 * nothing anywhere: a user is authorised once PrepareRequestTokenActivity (the stand-in's sign-in)
 * has stored a token in the preferences, and a tweet of an authorised user is counted as sent.
 */
package com.twitter.android;

import android.content.SharedPreferences;

import twitter4j.TwitterException;

public final class TwitterUtils {

    static final String TOKEN = "oauth_token";
    static final String SECRET = "oauth_token_secret";

    private TwitterUtils() {
    }

    public static boolean isAuthenticated(SharedPreferences preferences) {
        return preferences.getString(TOKEN, null) != null && preferences.getString(SECRET, null) != null;
    }

    public static void sendTweet(SharedPreferences preferences, String message) throws TwitterException {
        if (!isAuthenticated(preferences)) {
            throw new TwitterException("not authorised");
        }
        if (message == null || message.length() == 0 || message.length() > 280) {
            throw new TwitterException("a tweet needs 1 to 280 characters");
        }
    }
}
