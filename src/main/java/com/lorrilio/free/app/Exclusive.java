package com.lorrilio.free.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorrilio.free.lib.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The featured albums of the home screen's "Featured" tile: lists Constants.EXCLUSIVE_URL in
 * rows of layout exclusive and opens AlbumPage on the tapped album.
 */
public class Exclusive extends common_menu {
	Handler mHandler = new Handler();
	private ProgressDialog pd;
	ArrayList<IconicRow> items = new ArrayList<IconicRow>();
	String album_ids[], album_images[];
	Integer netConnection = 1;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		setTitle("Featured");
		setContentView(R.layout.mainl);
		pd = Util.getProgressDialog(this, "Loading...", null);
		Activity activity = this;
		Ads lorrilioAds = new Ads(this, activity);
		lorrilioAds.show(this, activity);
		new Thread(new Runnable() {
			public void run() {
				netConnection = callUrl(Constants.EXCLUSIVE_URL);
				pd.dismiss();
				mHandler.post(new Runnable() {
					public void run() {
						if (netConnection == 1) {
							setListAdapter(new ExclusiveAdapter());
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
		FlurryAgent.onEvent("ALBUM_VIEW", null);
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
		Intent album = new Intent(this, AlbumPage.class);
		Bundle b = new Bundle();
		b.putStringArray("id", album_ids);
		b.putInt("position", position);
		b.putStringArray("imageUrl", album_images);
		album.putExtras(b);
		startActivityForResult(album, 2);
	}

	/** Fills items, album_ids and album_images; 1 on success, 2 on bad JSON, 6 on no answer. */
	private Integer callUrl(String url) {
		try {
			String response = new ServerAPIhandler(url, this).make_connection();
			if (response == null || response.equalsIgnoreCase("SF")) {
				return 6;
			}
			JSONArray albums = new JSONObject(response).getJSONObject("data").getJSONArray("albums");
			ArrayList<String> ids = new ArrayList<String>(), images = new ArrayList<String>();
			for (int i = 0; i < albums.length(); i++) {
				JSONObject album = albums.getJSONObject(i);
				if (album.optString("MusicRestricted").equals("1"))
					continue;
				IconicRow ir = new IconicRow();
				ir.setSongName(album.getString("Name"));
				ir.setSingerName(album.optString("ShortDescription", " "));
				items.add(ir);
				ids.add(album.getString("Id"));
				images.add(album.getString("Photo"));
			}
			album_ids = ids.toArray(new String[ids.size()]);
			album_images = images.toArray(new String[images.size()]);
			return 1;
		} catch (IOException e) {
			return 6;
		} catch (JSONException e) {
			return 2;
		}
	}

	class ExclusiveAdapter extends ArrayAdapter<IconicRow> {
		AsyncLoader async = new AsyncLoader();

		ExclusiveAdapter() {
			super(Exclusive.this, R.layout.exclusive, items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = View.inflate(context, R.layout.exclusive, null);
			ViewWrapper wrapper = new ViewWrapper(row);
			wrapper.getSongName().setText(items.get(position).getSongName());
			wrapper.getSingerName().setText(items.get(position).getSingerName());
			ImageView icon = wrapper.getIcon();
			icon.setTag(album_images[position]);
			Bitmap cached = async.loadDrawable(album_images[position], new AsyncLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView byTag = (ImageView) getListView().findViewWithTag(imageUrl);
					if (byTag != null)
						byTag.setImageBitmap(imageBitmap);
				}
			});
			if (cached != null)
				icon.setImageBitmap(cached);
			else
				icon.setImageResource(R.drawable.no_pic);
			return row;
		}
	}
}
