/*
 * Adapter that shows an array of song titles, putting each string in the given text view of the
 * row layout.
 */
package com.lorrilio.free.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

public class PlaylistAdapter extends ArrayAdapter<String> {

	public PlaylistAdapter(Context context, int listItemLayoutResourceId, int textViewResourceId,
			String[] songs) {
		super(context, listItemLayoutResourceId, textViewResourceId, songs);
	}

}
