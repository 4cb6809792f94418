/*
 * Shows the albums of one category. onCreate reads the category names, URLs and chosen position
 * from the launching intent, then a background thread fetches that category's JSON through
 * ServerAPIhandler. callUrl parses the response into items_name and items_url, ordered by numeric
 * album id, and returns a status code. The UI thread, through mHandler, turns that code into
 * either an IconicAdapter list or an error dialog. Tapping a row hands both arrays and the row
 * position to cat_albums_playlist, and Flurry sessions open in onStart and close in onStop.
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cat_albums_list extends common_menu {

	// Variables
	Activity activity;
	Context ctx;
	/**
	 * Album names and URLs in ascending id order, filled by callUrl on the worker thread; both
	 * stay null until parsing reaches the array-building step.
	 */
	String items_name[];
	String items_url[];
	/**
	 * Parsed album ids in the order read; the first count of them are filled.
	 */
	Integer albumIds[];
	Context context;
	TextView label;
	Handler mHandler = new Handler();
	/**
	 * Maps each album's id key to its name/url pair, keeping the order in which albums were read.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> exclusive = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
	private List<String> id = new ArrayList<String>();
	private LinkedHashMap<String, String> exclu;
	int json_length = 0;
	/**
	 * Number of albums stored, not counting the skipped Global entry; it bounds every loop that
	 * builds the display arrays.
	 */
	int count = 0;
	String song_ids[] = new String[100];
	int song_position = 0;
	String top_songs[];
	boolean free = false;
	/**
	 * Status set by callUrl: 1 for success, 2 when the JSON cannot be parsed, 6 for no response,
	 * the "SF" response or an I/O failure.
	 */
	Integer netConnection = 1;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle b = getIntent().getExtras();
		setContentView(R.layout.mainl);
		context = this;
		// Here we receive the name and urls of the all albums from the bundle
		song_ids = b.getStringArray("urls");
		song_position = b.getInt("position");
		// This local array shadows the field and holds the caller's category names, used only to
		// build the title.
		String items_name[] = b.getStringArray("names");
		String tab_name = items_name[song_position] + " Songs";
		setTitle(tab_name);
		// URL of the chosen category; it is final so the worker thread's Runnable can read it.
		final String top_songs_url = song_ids[song_position];
		pd = Util.getProgressDialog(this, "Loading...", null);
		activity = this;
		final cat_albums_list cat_albums_list1 = this;
		Ads  lorrilioAds = new Ads(this,activity);
		lorrilioAds.show(this,activity);
				// The network call runs off the UI thread, and the adapter and dialogs are posted
				// back through mHandler because views must be changed on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						netConnection = callUrl(top_songs_url, context);
						pd.dismiss();
						mHandler.post(new Runnable() {
							public void run() {
								if (netConnection == 1) {
									setListAdapter(new IconicAdapter(
											cat_albums_list1));
								} else if (netConnection == 2) {
									new AlertDialog.Builder(context)
											.setTitle("Please try again!!!!")
											.setMessage(
													"Something went wrong while accessing the server")
											.setNeutralButton("Close",
													new DialogInterface.OnClickListener() {
														// The empty listener leaves Close with nothing to do
														// beyond the dialog's own dismissal.
														public void onClick(
																DialogInterface dlg,
																int sumthin) {
														}
													}).show();
								} else if (netConnection == 6) {
									new AlertDialog.Builder(context)
											.setMessage(
													"Either your internet is flaky or we are having server issues :( Please try again after sometime!!")
											.setNeutralButton("Close",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dlg,
																int sumthin) {
														}
													}).show();
								}
							}
						});
					}
				}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		String apikey;
		SharedPreferences preferences = getSharedPreferences("PrefFile",
				Context.MODE_PRIVATE);
		String app_type = preferences
				.getString("APP_TYPE", "free");
		// A missing APP_TYPE counts as "free", which also sets the free flag and picks the free
		// key.
		if (app_type.equalsIgnoreCase("free")) {
			free = true;
			apikey = preferences.getString("FLURRY_FREE_KEY",
					"YOUR_FLURRY_API_KEY");
		} else {
			apikey = preferences.getString("FLURRY_PAID_KEY",
					"YOUR_FLURRY_API_KEY");
		}
		FlurryAgent.onStartSession(context, apikey);
		FlurryAgent.onEvent("ALL_MUSIC_VIEW_LATEST", null);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the loading dialog if the activity leaves the foreground before the fetch
		// finishes.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	// On clicking a particular album we move to next list view to display songs
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent albums = new Intent(this, cat_albums_playlist.class);
		Bundle b = new Bundle();
		// send all objects status
		b.putStringArray("urls", items_url);
		b.putStringArray("names", items_name);
		b.putInt("position", position);
		albums.putExtras(b);
		startActivityForResult(albums, 7);
	}

	// Fetching information from the server
	private Integer callUrl(String top_songs_url, Context context) {
		ServerAPIhandler ihandler = new ServerAPIhandler(top_songs_url, context);
		String response;
		try {
			response = ihandler.make_connection();
			// A null or "SF" response is treated as a connection failure without any parsing.
			if (response == null || response.equalsIgnoreCase("SF")) {
				netConnection = 6;
				return netConnection;
			}
			JSONObject json = new JSONObject(response);
			JSONArray nameArray = json.names();
			// toJSONArray(names) returns values in the same order as the names, so index i pairs
			// each key with its value.
			JSONArray valArray = json.toJSONArray(nameArray);
			for (int i = 0; i < valArray.length(); i++) {
				String name = nameArray.getString(i);
				String value = valArray.getString(i);
				// Here we take data from the json received from server
				if (name.equalsIgnoreCase("data")) {
					JSONObject jsonData = new JSONObject(value);
					JSONArray nameData = jsonData.names();
					JSONArray valueData = jsonData.toJSONArray(nameData);

					// One slot per entry; the skipped Global entry leaves its slot unused.
					albumIds = new Integer[valueData.length()];

					for (int j = 0; j < valueData.length(); j++) {
						String n = nameData.getString(j);
						String v = valueData.getString(j);
						// this to avoid taking Global album
						if (n.equalsIgnoreCase("Global")) {
							continue;
						} else {
							JSONObject jData = new JSONObject(v);
							JSONArray nam = jData.names();
							JSONArray val = jData.toJSONArray(nam);
							json_length = val.length();
							exclu = new LinkedHashMap<String, String>();
							for (int k = 0; k < val.length(); k++) {
								String homeNam = nam.getString(k);
								String homeVal = val.getString(k);
								// Only the name and url fields of each album are kept; any other
								// fields are dropped.
								if (homeNam.equalsIgnoreCase("name")
										|| homeNam.equalsIgnoreCase("url")) {
									exclu.put(homeNam, homeVal);
								}
							}
							// Store the album under its numeric id for sorting later
							int idName = Integer.parseInt(n);
							exclusive.put(n, exclu);
							albumIds[count] = idName;
							count++;
						}
					}
				}
			}
			try {
				// Sorting the first count ids puts them in ascending order, which is the display
				// order; ids 2, 0, 1 become [0, 1, 2] and items_name[0] is the album keyed "0".
				Arrays.sort(albumIds, 0, count);
				for (int t = 0; t < count; t++) {
					id.add(albumIds[t].toString());
				}
				items_name = new String[count];
				items_url = new String[count];
				// Here we fill the album names and urls, indexed in order of
				// their ids
				for (int k = 0; k < count; k++) {
					String Id = id.get(k);
					ret = exclusive.get(Id);
					items_name[k] = ret.get("name");
					items_url[k] = ret.get("url");
				}
			} catch (Exception e) {
				e.printStackTrace();
				netConnection = 2;
				return netConnection;
			}
			netConnection = 1;
		} catch (IOException e) {
			netConnection = 6;
			e.printStackTrace();
		} catch (JSONException e) {
			netConnection = 2;
			e.printStackTrace();
		}
		return netConnection;
	}

	class IconicAdapter extends ArrayAdapter {
		Activity context;
		HashMap<String, String> ret = new HashMap<String, String>();
		Context context2;

		IconicAdapter(Activity context) {
			// The adapter is backed by items_name, so the row count equals the number of albums.
			super(context, R.layout.plain, items_name);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and its label shows the album name at the
			// same index.
			View row_inflated = View.inflate(context, R.layout.plain, null);
			TextView label = (TextView) row_inflated.findViewById(R.id.label);
			label.setText(items_name[position]);
			return row_inflated;
		}
	}

}
