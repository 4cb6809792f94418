/*
 * Shows the login screen, which has a Facebook entry, an email sign-in link and a close button,
 * and ends itself once login settles, the user closes it or the email screen returns. onCreate
 * reads the extras and wires the views. onStart picks the title and icon and, in skip mode, starts
 * Facebook login on its own. startFacebookLogin registers this activity with AuthManager as a
 * listener before calling login, and onLoginStateChanged, onLoginDismissed and onDestroy close
 * that loop. Request code 10001 belongs to the email screen, while 10000 results are handed to the
 * Facebook client.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.EntityChangeListener;
import com.lorrilio.LoginFlowListener;
import com.lorrilio.facebook.FacebookClient;
import com.lorrilio.free.app.R;
import com.lorrilio.controller.Navigator;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.SessionTracker;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class LoginActivity extends Activity implements OnClickListener, LoginFlowListener,
		ActionBarOwner, EntityChangeListener {

	/**
	 * Hosts the Facebook login and the email sign-in entry. When started with a non-empty
	 * "lorrilioAction" extra, it reports a result back to its caller. Otherwise it just finishes.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * True when the starting intent carries a non-empty "lorrilioAction". Only then are results
	 * set for the caller and the email screen marked as a login request.
	 */
	private boolean hasLorrilioAction;
	private View facebookConnectButton;
	/**
	 * Copy of the starting intent, sent back as the result data so the caller receives its own
	 * extras again.
	 */
	private Intent intent;
	private TextView loginUsingEmailView;
	private View fbLoginLayout;
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;
	/**
	 * Set once in onCreate. When true, the entry buttons are hidden, the grow animation is skipped
	 * and onStart launches Facebook login itself.
	 */
	private Boolean skipLogin;
	/**
	 * Keeps the delayed auto-login from being posted again when onStart runs after a stop and
	 * restart.
	 */
	private boolean facebookLoginPosted;

	/**
	 * Created only by startFacebookLogin when the login is not forced; onPause dismisses it and
	 * sets it to null.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String lorrilioAction = getIntent().getStringExtra(
				"lorrilioAction");
		// A missing extra and an empty string both give false.
		hasLorrilioAction = !TextUtils.isEmpty(lorrilioAction);
		intent = new Intent(getIntent());

		setContentView(R.layout.activity_login);
		updateOrientation();

		fbLoginLayout = findViewById(R.id.fb_login_layout);

        // An absent extra reads as false, so skip mode applies only when a caller asks for it.
        if (getIntent().getBooleanExtra("com.lorrilio.login.skip.login.button", false) == true) {
            skipLogin = true;
        } else {
            skipLogin = false;
        }

        if (!skipLogin) {
            fbLoginLayout.startAnimation(AnimationUtils.loadAnimation(this,
                                                                      R.drawable.anim_grow_from_bottom));
        }
		// Tapping anywhere on this layout starts Facebook login, the same as the connect button.
		fbLoginLayout.setOnClickListener(this);

		loginUsingEmailView = (TextView) findViewById(R.id.login_using_email);
		loginUsingEmailView.setOnClickListener(this);

		facebookConnectButton = findViewById(R.id.facebook_connect);
		facebookConnectButton.setOnClickListener(this);

        // In skip mode no entry buttons remain, and login starts from onStart instead.
        if (skipLogin) {
            facebookConnectButton.setVisibility(View.GONE);
            loginUsingEmailView.setVisibility(View.GONE);
        }

		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		iconView = (ImageView) findViewById(R.id.icon);

		AnalyticsLogger.instance.logEvent("feature_showlogin");
	}

	/**
	 * Picks the icon, title and message from "entityType" and "lorrilioAction". Pairs not listed
	 * here keep whatever the layout already shows.
	 */
	private void updateTitleAndIcon() {
		Intent intent = getIntent();
		String entityType = intent.getStringExtra("entityType");
		String lorrilioAction = intent.getStringExtra("lorrilioAction");

		// The icon depends on the action alone. For example, entity "song" with action "comment"
		// still gets the comments icon, while its title and message stay as laid out.
		if ("favorite".equals(lorrilioAction)) {
			iconView.setImageResource(R.drawable.overlay_icon_favorite);
		} else if ("like".equals(lorrilioAction)) {
			iconView.setImageResource(R.drawable.overlay_icon_likes);
		} else if ("comment".equals(lorrilioAction)) {
			iconView.setImageResource(R.drawable.overlay_icon_comments);
		}

		if ("playlist".equals(entityType)) {

			if ("favorite".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_favorite_playlist);
				messageView.setText(R.string.login_message_favorite_playlist);
			} else if ("like".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_like_playlist);
				messageView.setText(R.string.login_message_like_playlist);
			} else if ("comment".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_comment_album);
				messageView.setText(R.string.login_message_comment);
			}
		} else if ("album".equals(entityType)) {

			if ("favorite".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_favorite_album);
				messageView.setText(R.string.login_message_favorite_album);
			} else if ("like".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_like_album);
				messageView.setText(R.string.login_message_like_album);
			} else if ("comment".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_comment_album);
				messageView.setText(R.string.login_message_comment);
			}
		} else if ("song".equals(entityType)) {

			if ("favorite".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_favorite_song);
				messageView.setText(R.string.login_message_favorite_song);
			} else if ("like".equals(lorrilioAction)) {
				titleView.setText(R.string.login_title_like_song);
				messageView.setText(R.string.login_message_like_song);
			} else if ("addToNewPlaylist".equals(lorrilioAction)
					|| "saveToPlayList".equals(lorrilioAction)) {
				iconView.setImageResource(R.drawable.overlay_icon_playlist);
				titleView.setText(R.string.login_title_create_playlist);
				messageView.setText(R.string.login_message_create_playlist);
			}
		} else if("appTour".equals(entityType)) {
			findViewById(R.id.login_progress_container).setVisibility(View.VISIBLE);
			findViewById(R.id.facebook_connect).setVisibility(View.GONE);
			findViewById(R.id.login_using_email).setVisibility(View.GONE);
			findViewById(R.id.login_using_email_message).setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

        // Both branches refresh the title. With skip set, Facebook login also starts after a
        // one-second delay, posted through the icon view's handler on the first start only.
        if (!skipLogin) {
            updateTitleAndIcon();
        } else {
            updateTitleAndIcon();
            if (!facebookLoginPosted) {
                facebookLoginPosted = true;
                // postDelayed on a view runs the task on the UI thread after 1000 ms.
                iconView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFacebookLogin(false);
                    }
                }, 1000);
            }
        }

        // Paired with endSession in onStop.
        SessionTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		SessionTracker.endSession(this);

		// Dismissed when the activity leaves the screen, if a dialog object still exists.
		if(progressDialog!=null)
			progressDialog.dismiss();

		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateOrientation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 10001 with an action, result code 1001 starts a forced Facebook login and breaks
		// before finish, so the screen stays open. Any other code is passed back with the saved
		// intent and the activity finishes. Without an action, skip mode opens the home screen
		// first, and in either case the activity finishes.
		switch (requestCode) {
		case 10001:
			if(hasLorrilioAction) {
				if (1001 == resultCode) {
					startFacebookLogin(true);
					break;
				} else {
					setResult(resultCode, intent);
				}
			} else if(skipLogin) {
                Navigator.openHome(this);
            }
			finish();
			break;
		// Results for this code are forwarded to the Facebook client when AuthManager has one; the
		// activity itself stays open.
		case 10000:
			FacebookClient facebookClient = AuthManager.instance.getFacebookClient();
			if (facebookClient != null) {
				facebookClient.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateOrientation();
		// The dialog is shown again only while AuthManager reports a login in progress and a
		// dialog object still exists.
		if(AuthManager.instance.isLoginInProgress() && null != progressDialog)
			progressDialog.show();
	}
	
	@Override
	protected void onPause() {
		if(null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in startFacebookLogin.
		AuthManager.instance.removeEntityChangeListener(this);
		AuthManager.instance.removeLoginFlowListener(this);
		super.onDestroy();
	}

	@Override
	public final void onLoginStateChanged(boolean sessionExists) {
		if (hasLorrilioAction) {
			setResult(sessionExists ? RESULT_OK : RESULT_CANCELED, intent);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebook_connect:
		case R.id.fb_login_layout:
			startFacebookLogin(false);
			break;
		case R.id.close_button:
			AnalyticsLogger.instance.logEvent("feature_loginpage_close");
			finish();
			break;
		// Opens the email screen for result 10001, which onActivityResult handles.
		case R.id.login_using_email:
			AnalyticsLogger.instance.logEvent("feature_loginpage_signinD");
			Intent intent = new Intent(this, LorrilioLoginActivity.class);
			if (hasLorrilioAction) {
				intent.putExtra("isLoginRequest", true);
			}
			startActivityForResult(intent, 10001);
			break;
		default:
			break;
		}
	}

	/**
	 * Only hides the dialog and leaves the screen open. runOnUiThread lets this callback arrive on
	 * any thread, and it always returns true.
	 */
	@Override
	public final boolean onLoginDismissed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != progressDialog) {
					progressDialog.dismiss();
				}
			}
		});
		return true;
	}

	/**
	 * forceLogin is passed as true only after the email screen returns 1001, and it skips the
	 * progress dialog. Listeners are added before login is called so its callbacks reach this
	 * activity. The dialog is indeterminate and cancelable.
	 */
	final void startFacebookLogin(boolean forceLogin) {
	    	AnalyticsLogger.instance.logEvent("feature_loginpage_signupFB");	    
	    	if(null != fbLoginLayout) {
	    		fbLoginLayout.setVisibility(View.GONE);
	    	}		
	    	AuthManager.instance.addLoginFlowListener(this);	    
	    	if(!forceLogin) {
	    		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.simple_loading), true, true);
	    	}	    	
	    	AuthManager.instance.addEntityChangeListener(this);
	    	AuthManager.instance.login(this);		
	}
	
	/**
	 * Rotation is free only when landscape is allowed and also applied to all activities; any
	 * other combination locks portrait.
	 */
	private void updateOrientation() {
		setRequestedOrientation((LorrilioApplication.isAllowLandscapeOrientation() && LorrilioApplication
				.isLandscapeForAllActivities()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
