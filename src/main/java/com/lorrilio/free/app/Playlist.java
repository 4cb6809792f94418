/*
 * Lists the playlist categories by name. TileList.load fetches on a worker thread and calls read,
 * which fills the parallel name and URL arrays. The adapter and a tap both use those arrays; the
 * tap passes both arrays and the position.
 */
package com.lorrilio.free.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The playlist categories of the home screen's "Playlist" tile: lists Constants.PLAYLIST_URL
 * ("Global" left out, ordered by their numeric keys) and opens playlist_songs_list on one.
 */
public class Playlist extends TileList {
	String items_name[], items_url[];

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		load("Playlists", Constants.PLAYLIST_URL, "PLAYLIST_VIEW_LATEST");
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

	/** Fills items_name and items_url. */
	void read(String response) throws JSONException {
		JSONObject data = new JSONObject(response).getJSONObject("data");
		// Keys are parsed as integers so the TreeMap orders them numerically: keys "10" and "2"
		// give 2 then 10, not string order. A key other than Global that is not a number throws
		// NumberFormatException, which callUrl reports as 2, the server error dialog.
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
	}

	ListAdapter adapter() {
		return new ArrayAdapter<String>(this, R.layout.plain, R.id.label, items_name);
	}
}
