package com.lorrilio.free.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Search results page that FrontPage and search_criteria open with the extra "search_string"
 * (spaces already turned into '+'). It lists the kinds of results; each opens the screen that
 * fetches and pages that kind for the same text: songs in search_songs, albums and playlists in
 * search_album_listing (extra "sr").
 */
public class SearchPage extends common_menu
{
	private static final String[] KINDS = { "Songs", "Albums", "Playlists" };
	private String search_string;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpage);
		search_string = getIntent().getExtras().getString("search_string");
		setTitle(search_string.replace('+', ' ') + " :Search");
		setListAdapter(new ArrayAdapter<String>(this, R.layout.plain, R.id.label, KINDS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent results = new Intent(this, position == 0 ? search_songs.class : search_album_listing.class);
		Bundle b = new Bundle();
		b.putString("search_string", search_string);
		b.putString("sr", position == 1 ? "search albums" : "search playlists");
		results.putExtras(b);
		startActivity(results);
	}
}
