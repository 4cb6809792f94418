/*
 * Shows the signed-in user's "me" tabs (favorite playlists, favorite albums, liked songs and own
 * playlists) and routes every other auth state away. onResume registers as an entity change
 * listener, reads auth state and then loads the tabs, waits for a login in progress, finishes, or
 * opens LoginActivity for result 10003; onPause removes the listener. onLoginStateChanged rebuilds
 * the tabs with the cache bypassed once a session exists. The static forceRefresh flag, set by
 * markForRefresh, is consumed by the next loadUser. refreshCachedLists works apart from the
 * screen, refreshing each locally cached list on a background thread.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.lorrilio.AuthManager;
import com.lorrilio.EntityChangeListener;
import com.lorrilio.cache.AlbumListCache;
import com.lorrilio.cache.AlbumListLoader;
import com.lorrilio.cache.PlaylistListCache;
import com.lorrilio.cache.PlaylistListLoader;
import com.lorrilio.cache.TrackListCache;
import com.lorrilio.cache.TrackListLoader;
import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.free.app.R;
import com.lorrilio.model.AlbumQueueItem;
import com.lorrilio.model.PlaylistQueueItem;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.UserProfile;
import com.lorrilio.model.account.UserManager;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.util.ReceiverRegistry;

import java.util.ArrayList;
import java.util.List;

public class MeActivity extends BaseD2FragmentTabsActivity implements EntityChangeListener {
	/**
	 * Process-wide and not tied to an instance. loadUser reads and clears it, and it only reaches
	 * the "myPlaylists" tab spec.
	 */
	private static boolean forceRefresh = false;
	private static final String TAG = MeActivity.class.getSimpleName();

	/** This key says if the user is logging out. */
	public static final String maybeLoggingOutKey = TAG + "isMaybeLoggingOut";

    /** Marks the state for refresh. Will be being used to pull data from server if exists. */
	public static void markForRefresh() {
		forceRefresh = true;
	}

    /** Refreshs the "me" lists which are cached locally. */
    public static void refreshCachedLists() {

        // Each call starts a new thread and returns at once, so callers get no signal when the
        // refresh ends.
        new Thread(new Runnable() {

            @Override
            public final void run() {

                // Background priority, so this work yields to UI and foreground
                // threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Check for playlists that are liked by the user
                PlaylistListCache playlistCache = PlaylistListCache.instance;
                // The cache keys match the second argument of the tab specs built in buildTabs. A
                // list that was never cached comes back null and is skipped.
                PlaylistQueueItem favoritePlaylists = playlistCache.get("favoritePlaylists");
                if(favoritePlaylists!=null) {
                    PlaylistListLoader playlistLoader = PlaylistListLoader.instance;
                    playlistLoader.refresh(favoritePlaylists.getEntries());
                }

                // Check for playlists that are owned by the user
                playlistCache = PlaylistListCache.instance;
                PlaylistQueueItem myPlaylists = playlistCache.get("myPlaylists");
                if(myPlaylists!=null) {
                    PlaylistListLoader playlistLoader = PlaylistListLoader.instance;
                    playlistLoader.refresh(myPlaylists.getEntries());
                }

                // Check for albums that are liked by the user
                AlbumListCache albumCache = AlbumListCache.instance;
                AlbumQueueItem favoriteAlbums = albumCache.get("favoriteAlbums");
                if(favoriteAlbums!=null) {
                    AlbumListLoader albumLoader = AlbumListLoader.instance;
                    albumLoader.refresh(favoriteAlbums.getEntries());
                }

                // Check for tracks that are liked by the user
                TrackListCache trackCache = TrackListCache.instance;
                QueueItem likedTracks = trackCache.get("likeTracks");
                if(likedTracks!=null) {
                    TrackListLoader trackLoader = TrackListLoader.instance;
                    // This calls refresh statically on TrackListLoader. The local trackLoader is
                    // never used.
                    TrackListLoader.refresh(likedTracks.getEntries());
                }

            }
        }).start();

    }

    /** Creates the tabs for "Me" section
      * @param userServerId the unique id of the server for that user
      * @param force if the cached version should be ignored and retrieved from server
      * @param forceRefresh if the action to repopulate the user's own playlists should be forced
      */

       private static List<TabFragmentSpecification> buildTabs(long userServerId, final boolean force, final boolean forceRefresh) {

                // The same flags value goes into every tab spec.
                int priority = ReceiverRegistry.getDefaultFlags();

                // Four specs are built in this order: favorite playlists, favorite albums, liked
                // songs, own playlists. The force argument lands in the same slot of all four,
                // while forceRefresh fills a slot that is false in the other three. Only the liked
                // songs spec has a header layout. With userServerId 42 the first path is
                // "user/42/activity?entity=playlists&category=favorites"; any id of 0 or less,
                // such as the default -1, gives empty paths.
                List<TabFragmentSpecification> tabs = new ArrayList<TabFragmentSpecification>();
                // Six hours in milliseconds: 6 * 3600 * 1000 = 21,600,000.
                long timeToKill = 6 * 3600 * 1000l;
                //Adding tab to show the list of favourite playlists.
                tabs.add(new TabFragmentSpecification("playlist",
                                                      "favoritePlaylists",
                                                      R.string.fav_playlists,
                                                      R.string.no_fav_playlists,
                                                      0,
                                                      R.layout.list_item_playlist,
                                                      (userServerId > 0) ? "user/"
                                                                           + userServerId
                                                                           + "/activity?entity=playlists&category=favorites"
                                                                         : "",
                                                      true,
                                                      priority,
                                                      false,
                                                      force,
                                                      false,
                                                      false,
                                                      timeToKill));

                //Adding tab to show the list of favourite albums
                tabs.add(new TabFragmentSpecification("album",
                                                      "favoriteAlbums",
                                                      R.string.fav_albums,
                                                      R.string.no_fav_albums,
                                                      0,
                                                      R.layout.list_item_album,
                                                      (userServerId > 0) ? "user/"
                                                                           + userServerId
                                                                           + "/activity?entity=albums&category=favorites"
                                                                         : "",
                                                      true,
                                                      priority,
                                                      false,
                                                      force,
                                                      false,
                                                      false,
                                                      timeToKill));

                //Adding tab to show the list of favourite tracks.
                tabs.add(new TabFragmentSpecification("song",
                                                      "likeTracks",
                                                      R.string.songsILike,
                                                      R.string.no_fav_songs,
                                                      R.layout.list_header_top_songs,
                                                      R.layout.list_item_track,
                                                      (userServerId > 0) ? "user/"
                                                                           + userServerId
                                                                           + "/activity?entity=songs&category=likes"
                                                                         : "",
                                                      true,
                                                      priority,
                                                      true,
                                                      force,
                                                      false,
                                                      false,
                                                      timeToKill));

                //Adding tab to show the list of playlist that was created by the user.
                tabs.add(new TabFragmentSpecification("playlist",
                                                      "myPlaylists",
                                                      R.string.my_playlists,
                                                      R.string.no_my_playlists,
                                                      0,
                                                      R.layout.list_item_playlist,
                                                      (userServerId > 0) ? "user/"
                                                                           + userServerId
                                                                           + "/playlists"
                                                                         : "",
                                                      true,
                                                      priority,
                                                      false,
                                                      force,
                                                      false,
                                                      forceRefresh,
                                                      timeToKill));
                return tabs;
       }

	@Override
	final List<TabFragmentSpecification> createTabFragments(Intent intent) {
		List<TabFragmentSpecification> tabSpecifications = new ArrayList<TabFragmentSpecification>();
		// Without the extra the id is -1, so all four paths are empty until loadUser rebuilds the
		// tabs from the current user's server id. This first build never forces.
		long userServerId = intent.getLongExtra("userServerId", -1l);
		tabSpecifications = buildTabs(userServerId, false, false);
		return tabSpecifications;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Each new instance starts with the logging-out flag set to false in preferences.
        PreferenceStore.setBoolean(this, maybeLoggingOutKey, false);

    }

    @Override
    protected void onResume() {

        // The flag is read and then cleared, so a set value affects only this one resume.
        boolean isMaybeLoggingOut =
            PreferenceStore.getBoolean(this, maybeLoggingOutKey);
        
        // Clear the logging out flag
        PreferenceStore.setBoolean(this, maybeLoggingOutKey, false); 

        // Registered here and removed in onPause, so entity changes are heard only between resume
        // and pause.
        AuthManager.instance.addEntityChangeListener(this);
        boolean loggedIn = AuthManager.instance.isLoggedIn();
        boolean loggingIn = AuthManager.instance.isLoginInProgress();
        boolean guest = AuthManager.instance.isGuest();

        super.onResume();

        // The checks run in this order. Offline finishes first. A logged-in guest finishes, while
        // a full user gets the tabs. A login in progress waits for onLoginStateChanged. A guest or
        // a pending logout finishes. Otherwise login is requested. Example: online, not logged in,
        // no login running, not a guest and flag false leads to LoginActivity with request 10003.
        if (NetworkUtils.isOffline(this)) {
            finish();
        } else if (loggedIn) {
            if (guest) {
                AnalyticsLogger.instance.logEvent("testMeActivityResumed1");
                finish();
            } else {
                AnalyticsLogger.instance.logEvent("testMeActivityResumed2");
                loadUser(false);
                AnalyticsLogger.instance.logScreen(getString(R.string.songsILike));
            }
        } else if (loggingIn) {
            AnalyticsLogger.instance.logEvent("testMeActivityResumed3");
        } else if (guest || isMaybeLoggingOut){
            AnalyticsLogger.instance.logEvent("testMeActivityResumed4");
            finish();
        } else {
            AnalyticsLogger.instance.logEvent("testMeActivityResumed5");
            Intent intent = new Intent(this, LoginActivity.class);
            // A non-empty action makes LoginActivity set a result, which onActivityResult reads.
            intent.putExtra("lorrilioAction", "startAtMeActivity");
            startActivityForResult(intent, 10003);
        }
    }

    @Override
    public void onPause() {

       AuthManager.instance.removeEntityChangeListener(this);
       super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A canceled login closes the screen, and that includes LoginActivity closing without setting
	// any result. On RESULT_OK nothing happens here; onResume runs again afterwards and re-checks
	// the auth state.
	if(10003 == requestCode) {
	    if(resultCode==RESULT_CANCELED) {
		finish();
	    }
	} else {
	    super.onActivityResult(requestCode, resultCode, data);    
	}

    }

    @Override
    public final void onLoginStateChanged(final boolean sessionExists) {

	// With a session, the tabs are rebuilt on the UI thread with caches bypassed, and the screen
	// finishes if no current user is found. Without a session, the screen closes.
	if(sessionExists) {

	    runOnUiThread(new Runnable(){
		@Override
		public void run(){

		    if(!loadUser(true)) {
			finish();
		    }

		}
	    });

	} else {
	    finish();
	}

    }
   
   /**
    * Returns false and leaves the screen untouched when UserManager has no current user. reload is
    * passed both as the cache-bypass flag for every tab and to loadSpecifications.
    */
   private boolean loadUser(boolean reload) {

       boolean userLoaded = false;
       UserProfile userModel =
           UserManager.instance.getCurrentUser();
       if(userModel != null) {
       	// A username "sam" gives the title "@sam".
       	setTitle("@" + userModel.getUsername());
       	boolean force = MeActivity.forceRefresh; 
       	// Cleared right after reading, so one markForRefresh call forces the own-playlists
       	// repopulation for one load only.
       	MeActivity.forceRefresh = false;
       	List<TabFragmentSpecification> specs = buildTabs(userModel.getServerId(), reload, force);
           loadSpecifications(specs, false, reload);	
           userLoaded = true;
       }
       return userLoaded;

   }

   /**
    * Each tab switch is also logged as a screen named by its tag.
    */
   @Override
    public final void setCurrentTabTag(String tabTag) {
       super.setCurrentTabTag(tabTag);
       AnalyticsLogger.instance.logScreen(tabTag);
   }

}
