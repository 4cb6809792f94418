/*
 * Lets a logged-in user pick one of their playlists and returns its id to the caller. onCreate
 * builds a timed cache over the "myPlaylists" collection, with a path under the user's server id,
 * and a syncer that fills it. The attached fragment receives both objects. When a playlist is
 * chosen, the syncer's callback writes "playlistId" into the launching intent and finishes with
 * RESULT_OK. onResume either reloads, closes, or starts the login screen with request code 9999,
 * and a successful login by either route reloads the list.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.EntityChangeListener;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.PlaylistSyncer;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.data.CollectionRepository;
import com.lorrilio.fragment.PlaylistSelectFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.model.PlaylistSummary;
import com.lorrilio.model.TimedCache;

public class PlaylistSelectActivity extends BaseDelegatingFragmentActivity implements ActivityHost, ActionBarOwner, EntityChangeListener {

    private TimedCache<PlaylistSummary> playlistLoader;

    private PlaylistSyncer playlistSyncer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_select);
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        setTitle(R.string.playlistSelectActivityTitle);
        
        // The list fragment is added only on a fresh start; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.playlistList, PlaylistSelectFragment.newInstance());
            ft.commit();
        }

        // create the playlist loader.
        long userId = AuthManager.instance.getUserServerId();
        PlaylistSummary collection = CollectionRepository.instance.getCollection("myPlaylists");
        // The third argument evaluates to 60000.
        playlistLoader = new TimedCache<PlaylistSummary>(collection, buildPlaylistsPath(userId), 60 * 1000L);

        // create the syncer
        ProgressListener callback = new ProgressListener() {
            @Override
            public void onProgress(final long selectedPlaylist) {
                // The launching intent itself is returned as the result data, so the caller gets
                // back all its original extras plus "playlistId".
                getIntent().putExtra("playlistId", selectedPlaylist);
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        };
        playlistSyncer = new PlaylistSyncer(playlistLoader, callback);
    }

    @Override
    protected void onResume() {
        AuthManager.instance.addEntityChangeListener(this);
        // Auth state is captured before super.onResume runs.
        boolean loggedIn = AuthManager.instance.isLoggedIn();
        boolean loginPending = AuthManager.instance.isLoginInProgress();
        boolean loginSkipped = AuthManager.instance.isLoginSkipped();
        super.onResume();
        if (loggedIn) {
        	// A logged-in user with the skip flag set still closes the screen; otherwise the list
        	// is reloaded.
        	if (loginSkipped) {
        		finish();
        	} else {
        		reloadPlaylists();
        	}
        } else {
        	if (!loginPending) {
        		if (loginSkipped) {
        			// The user has chosen to skip login
        			finish();
        		} else { 
        			// Request code 9999 is matched in onActivityResult; while a login is pending
        			// nothing is started.
        			startActivityForResult(new Intent(this, LoginActivity.class).putExtra("lorrilioAction", "addToExistingPlaylist"), ArtistNavigator.REQUEST_LOGIN);
        		}
        	}
        }
    }

    @Override
    public void onPause() {
        AuthManager.instance.removeEntityChangeListener(this);
        if (playlistSyncer != null) {
            // Stopped on every pause; when logged in, onResume starts syncing again through
            // reloadPlaylists.
            playlistSyncer.stop();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu mainMenu) {
        mainMenu.add(Menu.NONE, R.id.cancelMenuId, Menu.NONE, R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The cancel action appears both in the action bar and in the overflow, and both copies
        // share the id handled below.
        mainMenu.add(Menu.NONE, R.id.cancelMenuId, Menu.NONE, R.string.cancel)
            .setIcon(R.drawable.ic_menu_close_clear_cancel)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.cancelMenuId:
                finish();
                break;
        }
        // Returns true for every item, including ones not matched.
        return true;
    }    

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if (ArtistNavigator.REQUEST_LOGIN == requestCode) {
	        // A cancelled or failed login closes the picker; a successful one reloads the list.
	        if (RESULT_OK == resultCode) {
	            reloadPlaylists();
	        } else {
	            finish();
	        }
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    private static String buildPlaylistsPath(long userId) {
        // For example, user id 42 gives "user/42/playlists".
        return "user/" + userId + "/playlists";
    }    

    @Override
    public final void bindFragment(int fragmentId, Fragment fragment) {
        // Every attached fragment is cast to PlaylistSelectFragment, so any other type throws
        // ClassCastException. Each one gets the same cache and syncer instances built in onCreate.
        PlaylistSelectFragment playlistSelectFragment = (PlaylistSelectFragment) fragment;
        playlistSelectFragment.setCache(playlistLoader);
        playlistSelectFragment.setSyncer(playlistSyncer);
    }

    @Override
    public final void onLoginStateChanged(final boolean loggedIn) {
        if (loggedIn) {
        	// runOnUiThread makes the reload run on the main thread, whichever thread delivers the
        	// callback.
        	runOnUiThread(new Runnable() {
				public void run() {
		            reloadPlaylists();
				}
        	});
        } else {
        	finish();
        }
    }

    final void reloadPlaylists() {
        long userId = AuthManager.instance.getUserServerId();
        // Nothing loads without a positive user server id. The path is updated before sync(true),
        // so syncing works on the current user's list.
        if (userId > 0) {
            playlistLoader.setFragmentName(buildPlaylistsPath(userId));
            playlistSyncer.sync(true);
        }
    }
}
