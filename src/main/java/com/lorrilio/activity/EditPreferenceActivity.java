/*
 * Settings screen that shows the app name and version in the action bar and loads preference XML,
 * with the subscription section added first only when subscriptions are enabled and plans exist. A
 * list footer adds a logout button and a terms-of-service link. While resumed, the activity
 * listens for changes to the streaming-quality and image preferences and rewrites their summaries
 * from the stored string values. The subscription status is refreshed by a SubscriptionCheckTask
 * at most once an hour per instance; otherwise the account preferences are updated directly. The
 * screen orientation follows the application's landscape flag on create, resume and configuration
 * change.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.model.SubscriptionPlan;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.ReceiverRegistry;
import com.lorrilio.util.SessionTracker;

import java.text.MessageFormat;

public class EditPreferenceActivity extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, ActionBarOwner {

	private static final String TAG = EditPreferenceActivity.class
			.getSimpleName();

	ActivityDelegate delegate;
	SettingsReceiver settingsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_background_color));
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.app_logo);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		String version = ((LorrilioApplication) getApplication())
				.getVersionName();
		// For an app name "App" and version "3.2" the title becomes "App (v3.2)".
		actionBar.setTitle(MessageFormat.format("{0} (v{1})",
				getString(R.string.app_name), version));

		// Load the preferences from an XML resource
		if (SubscriptionManager.instance.isSubscriptionEnabled()
				&& SubscriptionManager.instance.hasSubscriptionPlans()) {
			// Loaded before the general preferences so it appears above them;
			// updateAccountPreferences must run after this, because it looks up keys defined in
			// this resource.
			addPreferencesFromResource(R.xml.preferences_subscription);
			updateAccountPreferences();
		}

		addPreferencesFromResource(R.xml.preferences);

		// findPreference returns null when the key is not in the loaded XML, which onResume checks
		// before setting a summary.
		qualityPreference = (ListPreference) getPreferenceScreen()
				.findPreference("adaptiveStreamingQuality");
		
		imagesPreference = (ListPreference) getPreferenceScreen()
				.findPreference("showImages");

		View footerLayout = getLayoutInflater().inflate(
				R.layout.list_footer_logout, null);
		Button logoutButton = (Button) footerLayout.findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuthManager.instance.logout(EditPreferenceActivity.this);
				// The button is disabled once logout is requested, so it cannot be pressed again
				// on this screen.
				v.setEnabled(false);
				AnalyticsLogger.instance.logEvent("logout");
			}
		});
		// Visibility is set once here from the login state at creation time.
		logoutButton.setVisibility(AuthManager.instance.isLoggedIn() ? View.VISIBLE
				: View.GONE);
		
		TextView tosTextView = (TextView) footerLayout.findViewById(R.id.termsOfServiceUrl);
		// LinkMovementMethod makes links in the terms text respond to taps.
		tosTextView.setMovementMethod(LinkMovementMethod.getInstance());

		delegate = new ActivityDelegate(this);
		delegate.onResume();
		delegate.setEmbeddedPlayerEnabled(false);
		delegate.setupActionBar(getSupportActionBar(), true);
		delegate.setMenuResource(R.menu.partner_subscription_menu);

		// The footer is added after the preferences are loaded, so it sits below every preference
		// row.
		getListView().addFooterView(footerLayout);

		updateOrientation();

		// Registered in onResume and unregistered in onPause, in both cases only when
		// subscriptions are enabled.
		settingsReceiver = new SettingsReceiver(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		SessionTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		SessionTracker.endSession(this);
		// cancel(false) asks the task to stop without interrupting it if it is already running.
		if (subscriptionTask != null)
			subscriptionTask.cancel(false);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (delegate != null)
			return delegate.onCreateOptionsMenu(menu);
		else
			return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		updateOrientation();
		
		// lastSubscriptionCheck starts at 0, so the first resume of each instance always checks;
		// later resumes check again only after more than 3,600,000 ms have passed.
		if (SubscriptionManager.instance.isSubscriptionEnabled()
				&& System.currentTimeMillis() - lastSubscriptionCheck > 1000 * 60 * 60) {
			// Refresh the subscription status at most once an hour
			subscriptionTask = new SubscriptionCheckTask(this);
			subscriptionTask.execute();
			lastSubscriptionCheck = System.currentTimeMillis();
		} else {
			updateAccountPreferences();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String qualityPrefKey = "adaptiveStreamingQuality";
		// The list value is stored as a string; the default "0" maps to the Auto label, and a
		// value that is not a number makes Integer.valueOf throw NumberFormatException.
		int streamingQualityMode = Integer.valueOf(prefs.getString(qualityPrefKey, "0"));
		String streamingQualityModeLabel = getQualityLabel(streamingQualityMode);
		if(qualityPreference != null)
			qualityPreference.setSummary(streamingQualityModeLabel);
		
		CheckBoxPreference predictivePreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("enablePredictiveStreaming");
		// When nothing is stored, the checkbox defaults to checked for users without a
		// subscription and unchecked for subscribers.
		predictivePreference.setChecked(PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(
						"enablePredictiveStreaming",
						!SubscriptionManager.isSubscribed()));

		String imagesPrefKey = "showImages";
		int showImagesOption = Integer.valueOf(prefs.getString(imagesPrefKey, "0"));
		String showImagesOptionLabel = getImagesLabel(showImagesOption);
		if(imagesPreference != null)
			imagesPreference.setSummary(showImagesOptionLabel);
		
		AnalyticsLogger.instance.logScreen(getResources().getString(R.string.settingsMenuLabel));
		// The listener is removed again in onPause, so changes made while paused are not seen;
		// recomputing both summaries above covers them.
		prefs.registerOnSharedPreferenceChangeListener(this);
		if(SubscriptionManager.instance.isSubscriptionEnabled())
			ReceiverRegistry.setSettingsReceiverRegistered(this, true, settingsReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		if(SubscriptionManager.instance.isSubscriptionEnabled())
			ReceiverRegistry.setSettingsReceiverRegistered(this, false, settingsReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateOrientation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back; every other item goes to the delegate that inflated the menu.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// The delegate handles the item first; super runs only when the delegate returns false.
		return delegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only these two keys update a summary; any other key is ignored.
		if (key.equals("adaptiveStreamingQuality")) {
			int streamingQualityMode = Integer.valueOf(sharedPreferences.getString("adaptiveStreamingQuality", "0"));
			String streamingQualityModeLabel = getQualityLabel(streamingQualityMode);
			qualityPreference.setSummary(streamingQualityModeLabel);
		}
		if (key.equals("showImages")) {
			int showImagesOption = Integer.valueOf(sharedPreferences.getString("showImages", "0"));
			String showImagesOptionLabel = getImagesLabel(showImagesOption);
			imagesPreference.setSummary(showImagesOptionLabel);
		}
	}

	private ListPreference qualityPreference;
	private ListPreference imagesPreference;
	/**
	 * Time of the last subscription check as returned by System.currentTimeMillis, or 0 before the
	 * first one.
	 */
	long lastSubscriptionCheck;
	SubscriptionCheckTask subscriptionTask;
	
	/**
	 * Maps 1 to Low, 2 to Medium, 3 to High, and every other value, including 0, to Auto.
	 */
	private String getQualityLabel(int streamingQualityMode) {
		String streamingQualityModeLabel;
		
		switch(streamingQualityMode) {
		case 1:
			streamingQualityModeLabel = getResources().getString(R.string.adaptiveStreamingQualityLow);
			break;
		case 2:
			streamingQualityModeLabel = getResources().getString(R.string.adaptiveStreamingQualityMedium);
			break;
		case 3:
			streamingQualityModeLabel = getResources().getString(R.string.adaptiveStreamingQualityHigh);
			break;
		default:
			streamingQualityModeLabel = getResources().getString(R.string.adaptiveStreamingQualityAuto);
			break;
		}
		
		return streamingQualityModeLabel;
	}
	
	/**
	 * Maps 1 to nowhere, 2 to the now-playing screen only, and every other value, including 0, to
	 * everywhere.
	 */
	private String getImagesLabel(int showImagesOption) {	
		String showImagesOptionLabel;
		
		switch(showImagesOption) {
		case 1:
			showImagesOptionLabel = getResources().getString(R.string.showNowhere);
			break;
		case 2:
			showImagesOptionLabel = getResources().getString(R.string.showInNowPlayingActivity);
			break;
		default:
			showImagesOptionLabel = getResources().getString(R.string.showEverywhere);
			break;
		}
		
		return showImagesOptionLabel;
	}
	
	private void updateOrientation() {
		// Unspecified lets the system choose the orientation; otherwise the screen is locked to
		// portrait.
		setRequestedOrientation(LorrilioApplication.isAllowLandscapeOrientation() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * For subscribers the status and download-settings rows open their own activities through an
	 * intent, and the click listener is cleared so it cannot intercept the click; for everyone
	 * else both rows use preferenceClickListener. Either row may be absent when the subscription
	 * XML was not loaded.
	 */
	final void updateAccountPreferences() {
		boolean subscribed = SubscriptionManager.isSubscribed();

		Preference statusPreference = getPreferenceScreen().findPreference(
				"subscription_status");
		if (statusPreference != null) {
			if (subscribed) {
				statusPreference.setOnPreferenceClickListener(null);
				statusPreference.setIntent(new Intent().setClass(this, SubscriptionPreferenceActivity.class));
			} else
				statusPreference.setOnPreferenceClickListener(preferenceClickListener);

			String status;
			if (!SubscriptionManager.isSubscribed())
				status = SubscriptionManager.getSubscriptionLabel(this);
			else {
				// Show remaining subscription amount
				SubscriptionPlan plan = SubscriptionManager.getCurrentPlan();
				// With unit "songs" the plural resource gets remaining both as the count and as
				// the format argument; any other unit gives text such as " (5 minutes remaining)"
				// for remaining 5 and unit "minutes".
				String quota = "songs".equals(plan.unit) ? getResources()
						.getQuantityString(R.plurals.song_remaining,
								plan.remaining, plan.remaining) : String
						.format(" (%d %s remaining)", plan.remaining, plan.unit);
				// Joins the subscription label and the quota text with one space.
				status = String.format("%s %s",
						SubscriptionManager.getSubscriptionLabel(this),
						quota);
			}
			statusPreference.setSummary(status);
		}
		Preference downloadSettingsPreference = getPreferenceScreen()
				.findPreference("download_settings");
		if (downloadSettingsPreference != null) {
			if (subscribed) {
				downloadSettingsPreference.setOnPreferenceClickListener(null);
				downloadSettingsPreference.setIntent(new Intent().setClass(this,
						DownloadPreferenceActivity.class));
			} else
				downloadSettingsPreference
						.setOnPreferenceClickListener(preferenceClickListener);
		}
	}

	/**
	 * A single listener instance shared by the status and download-settings rows, created when the
	 * activity is constructed, before onCreate.
	 */
	SubscriptionClickListener preferenceClickListener = new SubscriptionClickListener(this);
}
