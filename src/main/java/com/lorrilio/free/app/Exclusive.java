/*
 * Shows the featured albums as rows of name, short description and cover. TileList.load fetches
 * the address on a worker thread and calls read, which fills three parallel collections. Once that
 * succeeds, the UI thread sets the list to ExclusiveAdapter, whose rows draw from those
 * collections. A tap hands the id and image arrays, with the row's position, to AlbumPage.
 */
package com.lorrilio.free.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The featured albums of the home screen's "Featured" tile: lists Constants.EXCLUSIVE_URL in
 * rows of layout exclusive and opens AlbumPage on the tapped album.
 */
public class Exclusive extends TileList {
	ArrayList<IconicRow> items = new ArrayList<IconicRow>();
	String album_ids[], album_images[];

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		load("Featured", Constants.EXCLUSIVE_URL, "ALBUM_VIEW");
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

	/** Fills items, album_ids and album_images. */
	void read(String response) throws JSONException {
		JSONArray albums = new JSONObject(response).getJSONObject("data").getJSONArray("albums");
		ArrayList<String> ids = new ArrayList<String>(), images = new ArrayList<String>();
		for (int i = 0; i < albums.length(); i++) {
			JSONObject album = albums.getJSONObject(i);
			// Restricted albums are dropped from all three collections at once, so a row's
			// position indexes items, album_ids and album_images alike. For example, with three
			// albums where the second is restricted, row 1 shows the third album and album_ids[1]
			// is its Id.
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
	}

	ListAdapter adapter() {
		return new ExclusiveAdapter();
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
			// The tag is the image URL, so the callback, which may run after the row has left the
			// list, finds this view only while it is still attached; otherwise findViewWithTag
			// returns null and nothing is set.
			icon.setTag(album_images[position]);
			Bitmap cached = async.loadDrawable(album_images[position], new AsyncLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView byTag = (ImageView) getListView().findViewWithTag(imageUrl);
					if (byTag != null)
						byTag.setImageBitmap(imageBitmap);
				}
			});
			// A cached bitmap comes back at once; otherwise the placeholder shows until the
			// callback arrives on the UI thread.
			if (cached != null)
				icon.setImageBitmap(cached);
			else
				icon.setImageResource(R.drawable.no_pic);
			return row;
		}
	}
}
