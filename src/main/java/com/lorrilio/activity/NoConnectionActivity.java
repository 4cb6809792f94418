/*
 * Screen for when the network is unreachable. On every resume it clears the file cache and checks
 * connectivity, finishing as soon as a connection is found, and the retry button repeats that
 * check. Going back marks a sync as pending on the application before leaving.
 */
package com.lorrilio.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;

/**
 * Shown when there is no network connection; lets the user retry the connection check.
 */
public class NoConnectionActivity extends SherlockFragmentActivity implements OnClickListener {

    ProgressDialog progressDialog;
    private Handler handler = new Handler();

    /**
     * Each call shows a new dialog and overwrites the field. When connected, the dialog closes and
     * the screen finishes. Otherwise the dialog stays for 500 ms before the posted task dismisses
     * it.
     */
    private void checkConnection() {
	progressDialog = ProgressDialog.show(NoConnectionActivity.this, "", getResources().getString(R.string.checkingConnection));
	if (NetworkUtils.isConnected(this)) {
        	progressDialog.dismiss();
        	finish();
	} else {
	    handler.postDelayed(new Runnable() {
		public void run() {
		    progressDialog.dismiss();
		}
	    }, 500);
	}
    }

    /** Called when the activity is first created. */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_connection);
        applyOrientation();

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.actionbar_background_color));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(false); // remove tap on logo
        actionBar.setLogo(R.drawable.app_logo);
        actionBar.setDisplayUseLogoEnabled(true);

        Button retryButton = (Button) this.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        applyOrientation();
        // The file cache is emptied on every resume, not only the first.
        BaseLorrilioApplication.getFileCache().clear();
        checkConnection();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
    }

    @Override public void onClick(View v) {
    	checkConnection();
    }

    @Override public void onBackPressed() {

        super.onBackPressed();
        LorrilioApplication app = (LorrilioApplication) this.getApplication();
        // Tells the application a sync is pending before the screen closes.
        app.setSyncPending(true);
        finish();
    }


    /**
     * Unlike LoginActivity, only the allow-landscape flag is checked here.
     */
    private void applyOrientation() {
        setRequestedOrientation(LorrilioApplication.isAllowLandscapeOrientation() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
