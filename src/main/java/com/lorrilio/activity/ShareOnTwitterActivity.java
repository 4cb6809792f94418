/*
 * Posts a tweet whose text comes from the "message" extra or, when that is absent, from a default
 * string, while a loading animation plays. Without network, onCreate shows the navigator's network
 * error. With network, it queues the animation start and, on a background thread, either sends the
 * tweet when the stored preferences hold Twitter authentication or opens
 * PrepareRequestTokenActivity with the message. postTweet sends on yet another thread and posts a
 * TweetResultRunnable that carries resultHandler to uiHandler. onResume toggles a stored
 * isShareCallback flag, so the activity closes on the resume that follows the tweet flow.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.controller.Navigator;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;
import com.twitter.android.PrepareRequestTokenActivity;
import com.twitter.android.TwitterUtils;

import twitter4j.TwitterException;

public class ShareOnTwitterActivity extends Activity implements ActionBarOwner {

	final static String TAG = ShareOnTwitterActivity.class.getSimpleName();
	
	/**
	 * Built when the activity object is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	
	// Layout
 	ImageView loadingAnim;
 	/**
 	 * These views are looked up only by message 1; messages 2 and 11 use loadingLayout and so rely
 	 * on message 1 having been handled first.
 	 */
 	AnimationDrawable loadingAnimation;
	LinearLayout loadingLayout;
	
	/**
	 * Default shared preferences, where TwitterUtils keeps and reads the Twitter authentication.
	 */
	SharedPreferences preferences;
	
	String message;
	String entityType;
	String idText;
	String entityName;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_message);
        updateOrientation();
        
		entityType = getIntent().getStringExtra("entityType");
		idText = getIntent().getStringExtra("idText");
		entityName = getIntent().getStringExtra("entityName");
		
		message = getIntent().getStringExtra("message");
		if (message == null) {
			message = getResources().getString(R.string.tweetDefaultMessage);
		}
		
		preferences = PreferenceManager
				.getDefaultSharedPreferences(ShareOnTwitterActivity.this);
		
		if (!NetworkUtils.isConnected(ShareOnTwitterActivity.this)) {
			Navigator.showNetworkError(ShareOnTwitterActivity.this);
		} else { // we have network connectivity
			// Queues message 1 for the main thread, which starts the loading animation and shows
			// its layout.
			resultHandler.sendEmptyMessage(1);
			final Thread tweetThread = new Thread(new Runnable() {

				@Override
				public final void run() {

					// Lower the priority of this background thread
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

					try {

						if (TwitterUtils.isAuthenticated(preferences)) {
							postTweet();
						} else {
							final Intent intent = new Intent(
									getApplicationContext(),
									PrepareRequestTokenActivity.class);
							intent.putExtra("tweet_msg", message);
							startActivity(intent);
						}
						// The share is logged after either branch, whether the tweet was handed to
						// postTweet or the authentication screen was opened.
						AnalyticsLogger.instance.logEvent("share" , entityType , idText , entityName ,"twitter");
					}
					catch (Exception e) {
						Log.e(TAG, "", e);
					}
				}
			});

			tweetThread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        updateOrientation();
		// Finish on the resume that follows the tweet flow
		final String flag = "isShareCallback";
		// The flag alternates across resumes: when it is false it is set to true and the activity
		// stays; when it is true it is cleared and the activity finishes. A launch followed by one
		// return from the tweet flow therefore closes it.
		if (PreferenceStore.getBoolean(getApplicationContext(), flag)) {
			PreferenceStore.setBoolean(getApplicationContext(), flag, false);
			finish();
		} else {
			PreferenceStore.setBoolean(getApplicationContext(), flag, true);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		com.lorrilio.util.SessionTracker.startSession(this);
	}
	
	@Override
    protected void onStop() {
		com.lorrilio.util.SessionTracker.endSession(this);
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }
	// Handlers
	Handler resultHandler = new Handler() {
		// Message 1 finds and starts the loading animation and shows its layout, 2 hides the
		// layout, and 11 hides it and finishes; any exception raised inside is caught and dropped.
		@Override
		public final void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case 1:
					loadingAnim = (ImageView) findViewById(R.id.loading_anim);
					loadingAnimation = (AnimationDrawable) loadingAnim.getBackground();
					loadingAnimation.start();
					loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
					loadingLayout.setVisibility(LinearLayout.VISIBLE);
					break;
				case 2:
					loadingLayout.setVisibility(LinearLayout.GONE);
					break;
				case 11:
					loadingLayout.setVisibility(LinearLayout.GONE);
					finish();
				default:
					break;
				}
			} catch (Exception e) {}
		}
	};
	
	/**
	 * Sends on a new background-priority thread. Success, or a TwitterException, posts a
	 * TweetResultRunnable to the UI thread with the matching string and resultHandler; any other
	 * exception sends message 11.
	 */
	public final void postTweet() {
		new Thread() {

			@Override
			public final void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {

					TwitterUtils.sendTweet(preferences, message);
					uiHandler.post(new TweetResultRunnable(getBaseContext(),
							getResources().getString(R.string.tweetSent),
							resultHandler));
				} catch (final TwitterException e) {
					uiHandler.post(new TweetResultRunnable(getBaseContext(),
							getBaseContext().getString(R.string.tweet_error),
							resultHandler));
				} catch (final Exception e) {
					resultHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	/**
	 * Frees rotation only when landscape is allowed for all activities; otherwise the screen is
	 * locked to portrait.
	 */
	private void updateOrientation() {
		if (LorrilioApplication.isAllowLandscapeOrientation()
				&& LorrilioApplication.isLandscapeForAllActivities()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
