/*
 * Forwards to FrontPage with the radio launcher title in the "com.lorrilio.launch.activity" extra
 * and the reorder and clear-task flags. It then finishes at once without showing anything of its
 * own.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.free.app.FrontPage;
import com.lorrilio.free.app.R;

public class FrontPageForRadio extends Activity implements ActionBarOwner {
	
	private static final String TAG = FrontPageForRadio.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(FrontPageForRadio.this, FrontPage.class);
		intent.putExtra("com.lorrilio.launch.activity", getString(R.string.radio_stations_launcher_title));
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		
	}
}
