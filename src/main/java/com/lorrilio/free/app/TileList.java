package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ListAdapter;

import com.flurry.android.FlurryAgent;
import com.lorrilio.free.lib.Util;

import java.io.IOException;

import org.json.JSONException;

/**
 * What the lists of the home screen's "Featured" and "Playlist" tiles (Exclusive, Playlist) share:
 * one API address read on a worker thread into the list, or the list screens' error dialog; the
 * ad banner; an analytics session while the screen is visible.
 */
abstract class TileList extends common_menu {
	Handler mHandler = new Handler();
	private ProgressDialog pd;
	Integer netConnection = 1;
	private String event;

	/** Takes the answer into the screen's fields. */
	abstract void read(String response) throws JSONException;

	/** The list of what read took. */
	abstract ListAdapter adapter();

	void load(String title, final String url, String event) {
		context = this;
		this.event = event;
		setTitle(title);
		setContentView(R.layout.mainl);
		pd = Util.getProgressDialog(this, "Loading...", null);
		Activity activity = this;
		Ads lorrilioAds = new Ads(this, activity);
		lorrilioAds.show(this, activity);
		new Thread(new Runnable() {
			public void run() {
				netConnection = callUrl(url);
				pd.dismiss();
				mHandler.post(new Runnable() {
					public void run() {
						if (netConnection == 1) {
							setListAdapter(adapter());
						} else if (netConnection == 2) {
							new AlertDialog.Builder(context).setTitle("Please try again!!!!")
									.setMessage("Something went wrong while accessing the server")
									.setNeutralButton("Close", null).show();
						} else {
							new AlertDialog.Builder(context).setMessage("Either your internet is flaky or we are "
									+ "having server issues :( Please try again after sometime!!")
									.setNeutralButton("Close", null).show();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences preferences = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
		String app_type = preferences.getString("APP_TYPE", "free");
		FlurryAgent.onStartSession(this, preferences.getString(app_type.equalsIgnoreCase("free")
				? "FLURRY_FREE_KEY" : "FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY"));
		FlurryAgent.onEvent(event, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	/** 1 on success, 2 on bad JSON, 6 on no answer. */
	private Integer callUrl(String url) {
		try {
			String response = new ServerAPIhandler(url, this).make_connection();
			if (response == null || response.equalsIgnoreCase("SF")) {
				return 6;
			}
			read(response);
			return 1;
		} catch (IOException e) {
			return 6;
		} catch (JSONException e) {
			return 2;
		} catch (NumberFormatException e) {
			return 2;
		}
	}
}
