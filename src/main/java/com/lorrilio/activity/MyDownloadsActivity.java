/*
 * Shows downloaded albums, songs and playlists as three tabs, all built with the path "download:"
 * and the same 3,600,000 value. onCreate switches OfflineMode on for the whole process, and
 * onDestroy restores the earlier value. onResume sets the title and reloads all three specs by
 * index, so createTabFragments must have filled the list before then. The item callbacks open an
 * album or playlist screen or start playing a song.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity class to display tracks and albums which are
 * downloaded
 *
 */
public class MyDownloadsActivity extends BaseD2FragmentTabsActivity implements ActivityHost {
    private static final String TAG = MyDownloadsActivity.class.getSimpleName();
    private static long lastId = -1l;
    private String topSongsTitle;
    /**
     * Holds OfflineMode.enabled as found in onCreate, written back in onDestroy.
     */
    private boolean wasOffline;

	private TabFragmentSpecification currentTab;

    /**
     * Set by bindFragment when the bound type equals the top songs string id.
     */
    private TopSongsFragment topSongsFragment;
    private Handler handler = new Handler();

    private List<TabFragmentSpecification> tabSpecifications;

	@Override
    final List<TabFragmentSpecification> createTabFragments(Intent intent) {

    	// Order matters: onResume loads these by index, with 0 for albums, 1 for songs and 2 for
    	// playlists.
    	this.tabSpecifications = new ArrayList<TabFragmentSpecification>();

    	//Specification for the fragment to show the downloaded albums
    	this.tabSpecifications.add(new TabFragmentSpecification(
    		"album",
    		"downloadedAlbums",
    		R.string.downloadedAlbums,
    		R.string.no_downloaded_albums,
    		0,
    	        R.layout.list_item_album,
    	        "download:",
    	        false,
    	        20,
    	        false,
    	        true,
    	        true,
    	        false,
		3600000l,
		true));


    	//Specification for the fragment to show the downloaded tracks
    	this.tabSpecifications.add(new TabFragmentSpecification(
    		"song",
    		"downloadedTracks",
    		R.string.downloadedSongs,
    		R.string.no_downloaded_songs,
    		R.layout.list_header_top_songs,
    		R.layout.list_item_track,
    		"download:",
    		true,
    		20,
    		true,
    		true,
    		true,
    		false,
		3600000l,
		true));

    	//Specification for the fragment to show the downloaded playlists
    	this.tabSpecifications.add(new TabFragmentSpecification(
    		"playlist",
    		"downloadedPlaylist",
    		R.string.downloadedPlaylists,
    		R.string.no_downloaded_playlists,
    		0,
    		R.layout.list_item_playlist,
    		"download:",
    		true,
    		20,
    		false,
    		false,
    		true,
    		false,
		3600000l,
		true));

    	return this.tabSpecifications;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entering this screen turns offline mode on for the whole process, until onDestroy puts
        // back the mode it found.
        wasOffline = OfflineMode.enabled;
        OfflineMode.enabled = true;

        this.setupActionBar(getSupportActionBar());
        this.topSongsTitle = this.getResources().getString(R.string.top_songs);

    }
    @Override public void onResume() {
        super.onResume();
        // A caller can pick the title resource through this extra; without it, my_downloads_title
        // is used.
        int  titleId = this.getIntent().getIntExtra(
            "activityTitleId", R.string.my_downloads_title);
        //To set the activity title
        this.setTitle(titleId);
        getApplication();

        //Loading the fragments that contains the list of items downloaded
    	//To show downloaded albums
    	this.loadSpecification(
    		this.tabSpecifications.get(0),
    		true, true);

    	//To show downloaded tracks
    	this.loadSpecification(
    		this.tabSpecifications.get(1),
    		true, true);

    	//TO show downloaded playlists
    	this.loadSpecification(
    		this.tabSpecifications.get(2),
    		true, true);
    }

    /**
     * Opens the album screen for the loaded id; the final true is passed unchanged to Navigator.
     */
    @Override public final void onAlbumLoaded(long entityId) {
	Navigator.openEntity(this, "album", entityId, true);
    }

    @Override public final void onPlaylistLoaded(long entityId) {
	Navigator.openEntity(this, "playlist", entityId, true);
    }

    @Override public final void onSongLoaded(long entityId) {
	ArtistNavigator.playSong(this, entityId);
    }

    /**
     * Clears the list navigation callbacks and drops the held references before the base teardown
     * runs.
     */
    @Override protected void onDestroy() {
        ActionBar bar = this.getSupportActionBar();
        if (null != bar) {
            bar.setListNavigationCallbacks(null, null);
        }
        this.handler = null;
        this.tabSpecifications.clear();
        this.tabSpecifications = null;
        this.currentTab = null;
        this.topSongsFragment = null;
        OfflineMode.enabled = wasOffline;
        super.onDestroy();
    }

    /**
     * Fragment types are keyed by string resource ids.
     */
    @Override public final void bindFragment(int type, Fragment fragment) {
        super.bindFragment(type, fragment);
        if (R.string.top_songs == type) {
            this.topSongsFragment = (TopSongsFragment)fragment;
        }
    }

    @Override public final void setCurrentTabTag(String tabTag) {
        super.setCurrentTabTag(tabTag);
        if (tabTag.equals(this.topSongsTitle)) {
            this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        } else {
            this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }
}
