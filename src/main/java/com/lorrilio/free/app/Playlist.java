package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorrilio.free.lib.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The playlist categories of the home screen's "Playlist" tile: lists Constants.PLAYLIST_URL
 * ("Global" left out, ordered by their numeric keys) and opens playlist_songs_list on one.
 */
public class Playlist extends common_menu {
	Handler mHandler = new Handler();
	private ProgressDialog pd;
	String items_name[], items_url[];
	Integer netConnection = 1;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		setTitle("Playlists");
		setContentView(R.layout.mainl);
		pd = Util.getProgressDialog(this, "Loading...", null);
		Activity activity = this;
		Ads lorrilioAds = new Ads(this, activity);
		lorrilioAds.show(this, activity);
		new Thread(new Runnable() {
			public void run() {
				netConnection = callUrl(Constants.PLAYLIST_URL);
				pd.dismiss();
				mHandler.post(new Runnable() {
					public void run() {
						if (netConnection == 1) {
							setListAdapter(new ArrayAdapter<String>(Playlist.this, R.layout.plain, R.id.label, items_name));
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
		preferences = getSharedPreferences(Constants.PREF_FILE_NAME, MODE_PRIVATE);
		String app_type = preferences.getString("APP_TYPE", "free");
		FlurryAgent.onStartSession(this, preferences.getString(app_type.equalsIgnoreCase("free")
				? "FLURRY_FREE_KEY" : "FLURRY_PAID_KEY", "YOUR_FLURRY_API_KEY"));
		FlurryAgent.onEvent("PLAYLIST_VIEW_LATEST", null);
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

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent lists = new Intent(this, playlist_songs_list.class);
		Bundle b = new Bundle();
		b.putStringArray("urls", items_url);
		b.putInt("position", position);
		b.putStringArray("items_name", items_name);
		lists.putExtras(b);
		startActivityForResult(lists, 7);
	}

	/** Fills items_name and items_url; 1 on success, 2 on bad JSON, 6 on no answer. */
	private Integer callUrl(String url) {
		try {
			String response = new ServerAPIhandler(url, this).make_connection();
			if (response == null || response.equalsIgnoreCase("SF")) {
				return 6;
			}
			JSONObject data = new JSONObject(response).getJSONObject("data");
			TreeMap<Integer, JSONObject> categories = new TreeMap<Integer, JSONObject>();
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!key.equalsIgnoreCase("Global"))
					categories.put(Integer.parseInt(key), data.getJSONObject(key));
			}
			items_name = new String[categories.size()];
			items_url = new String[categories.size()];
			int k = 0;
			for (JSONObject category : categories.values()) {
				items_name[k] = category.getString("name");
				items_url[k++] = category.getString("url");
			}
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
