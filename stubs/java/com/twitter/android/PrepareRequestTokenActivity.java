/*
 * Stand-in: Twitter's authorisation screen (Twitter's service can't be had). It authorises at once
 * with a local token stored in the default preferences, then sends the tweet it was given
 * ("tweet_msg") through TwitterUtils, and closes.
 */
package com.twitter.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import twitter4j.TwitterException;

public class PrepareRequestTokenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString(TwitterUtils.TOKEN, "local-" + System.currentTimeMillis())
            .putString(TwitterUtils.SECRET, "local").commit();
        String message = getIntent().getStringExtra("tweet_msg");
        try {
            TwitterUtils.sendTweet(preferences, message);
            Toast.makeText(this, "Tweet sent", Toast.LENGTH_SHORT).show();
        } catch (TwitterException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
