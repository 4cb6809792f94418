/*
 * Shows an error screen with the app's version name and a try-again button. The button restarts at
 * PopularActivity and closes this screen. The orientation policy from LorrilioApplication is
 * reapplied on create, on resume and on every configuration change.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;

public class ErrorActivity extends Activity implements ActionBarOwner {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		applyOrientation();

		Button tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		TextView versionNameView = (TextView) findViewById(R.id.version_code);
		
		// If the package lookup fails, the version view keeps its layout text.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNameView.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		versionNameView.setShadowLayer(1, 0, 1, Color.parseColor("#6c6c6c"));		
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP removes activities stacked above an existing PopularActivity;
				// R.string.popular goes along as the activityTitleId extra.
				Intent intent = new Intent(ErrorActivity.this, PopularActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("activityTitleId", R.string.popular);				
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyOrientation();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation();
	}
	
	/**
	 * Rotation is left free only when both landscape flags are set; otherwise the screen is locked
	 * to portrait.
	 */
	private void applyOrientation() {
		if (LorrilioApplication.isAllowLandscapeOrientation() && LorrilioApplication.isLandscapeForAllActivities()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
