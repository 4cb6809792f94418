/*
 * Shows search results in three tabs: albums, songs and playlists. Each tab comes from a
 * specification whose request path carries the URL-encoded query. The query comes from the
 * launching intent, either a typed search or a tapped suggestion. It is saved in preferences under
 * "searchQuery", so an intent without a new query reuses the last one. onCreate builds the tabs
 * and their loaders once, while onNewIntent builds fresh specifications and reloads the existing
 * tabs. The selected tab tag is saved under "currentTab" on pause and destroy, and read back in
 * onResume.
 */
package com.lorrilio.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorrilio.common.TabConstants;
import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.free.app.R;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.ReceiverRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends BaseDelegatingFragmentTabsActivity {
	private static final String TAG = SearchResultsActivity.class.getSimpleName();
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_tabs);
		setupActionBar(getSupportActionBar());

		// handleIntent may already have called finish() for a suggestion intent with no cursor;
		// setup still continues with the stored query.
		query = handleIntent(getIntent());
		String encodedQuery = query;
		String tabSpec = TabConstants.DEFAULT_TAB;
		setCurrentTabTag(tabSpec);
		boolean hasQuery = false;
		// Only a non-empty query is encoded and marks the tabs as having a query. If encoding
		// throws, the raw text is used. Example: "rock & roll" becomes "rock+%26+roll".
		if (!TextUtils.isEmpty(encodedQuery)) {
			hasQuery = true;
			try {
				encodedQuery = URLEncoder.encode(encodedQuery, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// fallthrough
			}
		}
		List<TabFragmentSpecification> specifications = buildTabs(encodedQuery,
				hasQuery);

		initDataLoaders(specifications, savedInstanceState);

		currentTabTag = setupTabs(savedInstanceState, specifications);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Sets both the field returned by getQuery and a local copy that is then encoded for the
		// request paths.
		String newQuery = query = handleIntent(intent);
		setTitle(newQuery);
		boolean hasQuery = false;
		if (!TextUtils.isEmpty(newQuery)) {
			hasQuery = true;
			try {
				newQuery = URLEncoder.encode(newQuery, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// fallthrough
			}
		}
		List<TabFragmentSpecification> specifications = buildTabs(newQuery,
				hasQuery);
		// Unlike onCreate, the tabs are not set up again; the existing ones are reloaded with the
		// new specifications.
		loadSpecifications(specifications, true, hasQuery);
	}

	@Override
	public void onResume() {
		// Restores the tag saved by saveCurrentTab before super.onResume runs. If nothing was
		// saved, the Songs title string is the default.
		currentTabTag = PreferenceStore.getPreferences(getApplicationContext())
				.getString("currentTab",
						getResources().getString(R.string.Songs));
		super.onResume();
		// Without a network the activity closes instead of showing results.
		if (NetworkUtils.isOffline(this)) {
			finish();
		} else {
			String query = PreferenceStore
					.getPreferences(getApplicationContext())
					.getString("searchQuery", "");
			if (TextUtils.isEmpty(query)) {
				setTitle(getResources().getString(
						R.string.titleActivitySearchResults));
			} else {
				setTitle(query);
			}
		}
	}

	@Override
	protected void onPause() {
		saveCurrentTab();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		saveCurrentTab();
		super.onDestroy();
	}

	// Helpers
	private String resolveQuery(String oldQuery, String newQuery,
			boolean suggested) {
		// An empty newQuery keeps oldQuery and touches neither preferences nor analytics. A
		// non-empty one replaces it, is committed as "searchQuery" and is logged with the
		// suggested flag.
		String resolvedQuery = oldQuery;
		if (!TextUtils.isEmpty(newQuery)) {
			resolvedQuery = newQuery;
			SharedPreferences.Editor editor = PreferenceStore
					.getEditor(getApplicationContext());
			editor.putString("searchQuery", newQuery);
			editor.commit();
			AnalyticsLogger.instance.logSearch(newQuery, suggested, false);
		}
		return resolvedQuery;
	}

	private String handleIntent(Intent intent) {
		// Starts from the stored query, so intents other than search or view return the last saved
		// query unchanged.
		String query = PreferenceStore.getPreferences(getApplicationContext())
				.getString("searchQuery", "");

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String newQuery = intent.getStringExtra(SearchManager.QUERY);
			query = resolveQuery(query, newQuery, false);

		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.e(TAG, "handleIntent " + intent.getAction());
			Uri data = intent.getData();
			// The suggestion URI is queried and the first row's SUGGEST_COLUMN_TEXT_1 becomes the
			// new query. getColumnIndexOrThrow throws if that column is absent.
			Cursor cursor = managedQuery(data, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// This call is made when the user clicks on a suggested result.
				// In
				// this case, the
				// intent carries the URI for the data that should be displayed.
				String newQuery = cursor
						.getString(cursor
								.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
				query = resolveQuery(query, newQuery, true);
			} else {
				// With no cursor the activity closes, but the stored query is still returned to
				// the caller.
				finish();
				return query;
			}
		}
		return query;
	}

	private static List<TabFragmentSpecification> buildTabs(String encodedQuery,
			boolean hasQuery) {
		// A query made only of digits gets an empty path in all three tabs, so no search path is
		// built. Example: "123" gives "" instead of "search/grouped?category=albums&query=123".
		boolean searchable = !TextUtils.isDigitsOnly(encodedQuery);
		int flags = ReceiverRegistry.getDefaultFlags();
		// The order album, song, playlist is the order the specifications are handed to the tab
		// setup. Only the song tab passes true in the fourth argument after the flags.
		List<TabFragmentSpecification> specifications = new ArrayList<TabFragmentSpecification>();
		specifications.add(new TabFragmentSpecification(
				"album", "searchResultsAlbum",
				R.string.albums, R.string.no_search_albums,
				0, R.layout.list_item_album,
				searchable ? "search/grouped?category=albums&query=" + encodedQuery
						: "", true, flags, false,
				hasQuery, true, false, -1702967296L));
		specifications.add(new TabFragmentSpecification(
				"song",
				"searchResultsTrack", R.string.Songs,
				R.string.no_search_songs, R.layout.list_header_top_songs,
				R.layout.list_item_track,
				searchable ? "search/grouped?category=songs&query=" + encodedQuery
						: "", true, flags, true,
				hasQuery, true, false, -1702967296L));
		specifications.add(new TabFragmentSpecification(
				"playlist",
				"searchResultsPlaylist", R.string.playlists,
				R.string.no_search_playlists, 0,
				R.layout.list_item_playlist,
				searchable ? "search/grouped?category=playlists&query="
						+ encodedQuery : "", true, flags,
				false, hasQuery, true, false, -1702967296L));
		return specifications;
	}

	private void saveCurrentTab() {
		// commit() writes synchronously, so the tag is stored before pause or destroy continues.
		SharedPreferences.Editor editor = PreferenceStore.getEditor(getApplicationContext());
		editor.putString("currentTab", currentTabTag);
		editor.commit();
	}

	public final String getQuery() {
		return query;
	}

}
