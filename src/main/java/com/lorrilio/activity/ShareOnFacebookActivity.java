/*
 * Shows a loading screen while it posts a feed entry to the "me/feed" graph path through a
 * FacebookClient, building the entry from the launching intent's extras. On create,
 * authorizeAndShare takes one of three routes. If the app session is authorized, it posts at once.
 * If only the Facebook session is authorized, it asks the client to authorize with share
 * permissions, and results come back through the FacebookCallback methods. Otherwise it opens
 * LoginActivity for a result, and a successful return retries without starting another login. The
 * post runs on a background thread that reports to a main-thread handler, which shows a toast and
 * closes the activity.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.facebook.FacebookCallback;
import com.lorrilio.facebook.FacebookCancel;
import com.lorrilio.facebook.FacebookClient;
import com.lorrilio.facebook.FacebookError;
import com.lorrilio.social.facebook.FacebookPermissions;
import com.lorrilio.free.app.R;
import com.lorrilio.util.AnalyticsLogger;

public class ShareOnFacebookActivity extends Activity implements FacebookCallback, ActionBarOwner {

	/**
	 * Created in onCreate on the main thread, so messages sent from the post thread run their
	 * toast and finish() on the UI thread.
	 */
	Handler handler;
	FacebookClient facebook;
	/**
	 * Extras of the launching intent; shareLink reads facebookAction and every post field from
	 * here.
	 */
	Bundle extras;
	/**
	 * These three are sent with the analytics share event after a successful post and are
	 * forwarded to LoginActivity.
	 */
	String entityType;
	String idText;
	String entityName;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Just a loading message is fine
        setContentView(R.layout.loading_message);
        updateOrientation();
        
		extras = getIntent().getExtras();
		
		entityType = getIntent().getStringExtra("entityType");
		idText = getIntent().getStringExtra("idText");
		entityName = getIntent().getStringExtra("entityName");
		
		// Code 0 means the post succeeded and 1 that it failed; both show a toast and close the
		// activity, and any other code is ignored.
		handler = new Handler() {

			@Override
			public final void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(), "Shared on Facebook", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "Not shared on Facebook", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
				}
			}
		};
		
		// Passing true lets authorizeAndShare open the login screen when no session exists.
		authorizeAndShare(true);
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
    protected void onResume() {
        super.onResume();
        updateOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }
	
	/**
	 * Only a successful return from the login request retries sharing, with startLogin false so
	 * that a still-unauthorized user is not sent to login again; finish() runs afterwards in every
	 * case.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ArtistNavigator.REQUEST_LOGIN == requestCode
				&& Activity.RESULT_OK == resultCode) {
			authorizeAndShare(false);
		}
		
		finish();
	}

	/**
	 * An empty response is ignored; a non-empty one without a post_id key leads to shareLink
	 * posting through a graph request.
	 */
	@Override
	public final void onPublishResult(final Bundle response) {
		// The Facebook's result
		if (!response.isEmpty()) {
			try {
				if (!response.containsKey("post_id")) {
					shareLink();
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Error, cancel and done notifications from the client all just close the activity.
	 */
	@Override
	public final void onFacebookError(final FacebookError error) {
		finish();
	}

	@Override
	public final void onFacebookCancel(final FacebookCancel cancel) {
		finish();
	}
	
	@Override
	public final void onFacebookDone() {
		
		finish();
	}
	
	/**
	 * Posts only when the facebookAction extra equals "facebookShareLink". The request runs on its
	 * own thread, and finish() here does not wait for it; the thread reports its outcome through
	 * handler.
	 */
	private void shareLink() {

		if ("facebookShareLink".equals(extras
				.getString("facebookAction"))) {

			final Thread fbThread = new Thread(new Runnable() {

				@Override
				public final void run() {

					// Lower the priority of this background thread
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

					try {

						// Each post field is copied from extras under the same key, and an absent
						// extra is stored as a null value.
						final Bundle parameters = new Bundle();
						parameters.putString("message",extras.getString("message"));
						parameters.putString("description",extras.getString("description"));
						parameters.putString("link", extras.getString("link"));
						parameters.putString("name", extras.getString("name"));
						parameters.putString("caption", extras.getString("caption"));
						parameters.putString("picture", extras.getString("picture"));
						parameters.putString("actions",extras.getString("actions"));

						// Needs facebook to have been assigned by authorizeAndShare before
						// shareLink is reached.
						final String resp = facebook.request(
								"me/feed", parameters,
								"POST");

						// A null or empty response, or the literal "false", counts as failure
						// (message 1); any other body is logged as a share and reported as message
						// 0.
						if (resp == null || resp.length() <= 0
								|| resp.equals("false")) {
							handler.sendEmptyMessage(1);
						}
						else {

							AnalyticsLogger.instance.logEvent("share" , entityType , idText , entityName ,"facebook");
							handler.sendEmptyMessage(0);
						}
					}
					catch (Exception e) {}
				}
			});

			fbThread.start();
		}
		finish();
	}
	
	private void authorizeAndShare(boolean startLogin) {
		
		if (AuthManager.instance.isAuthorized()) {
			
			facebook = AuthManager.instance.getFacebookClient();
			shareLink();
		}
		else {
			
			// With only a Facebook session, the client authorizes with the SHARE permissions and
			// reports back through this activity's FacebookCallback methods.
			if (AuthManager.instance.isFacebookAuthorized()) {
				
				facebook = AuthManager.instance.getFacebookClient();
				if (facebook != null) {
					
					facebook.authorize(ShareOnFacebookActivity.this, FacebookPermissions.SHARE, -1, this);
				}
			} else if (startLogin) {
				// The share action and entity extras go to LoginActivity under REQUEST_LOGIN, so
				// that onActivityResult can recognise the return and retry.
				final Intent intent = new Intent(ShareOnFacebookActivity.this, com.lorrilio.activity.LoginActivity.class);
				intent.putExtra("lorrilioAction", "share");
				intent.putExtra("entityType", entityType);
				intent.putExtra("idText", idText);
				intent.putExtra("entityName", entityName);
				entityType = getIntent().getStringExtra("entityType");
				idText = getIntent().getStringExtra("idText");
				entityName = getIntent().getStringExtra("entityName");
				startActivityForResult(intent,
						ArtistNavigator.REQUEST_LOGIN);
			}
		}
	}
	
	/**
	 * Rotation is left free only when the app both allows landscape and enables it for all
	 * activities; otherwise the screen is locked to portrait. It is reapplied on create, resume
	 * and configuration change.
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
