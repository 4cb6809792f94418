/*
 * Runs the player screen. A TabHost and a ViewPager, managed by TabManager, show three fragments.
 * Each fragment gets a copy of the launch extras tagged with a fragmentId, and bindFragment keeps
 * each fragment as it attaches and gives the shared LikeStatus model to the now playing and queue
 * tabs. Between onResume and onPause the activity listens to AuthManager, PlaybackController and
 * the model, and it sends their events to the title, the song info tab or the model. Each resume
 * runs the one-shot lorrilioAction held in the latest intent, and onActivityResult rebuilds
 * PlayerQueue from returned track ids and picks the track that stays current.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.ActionBarOwner;
import com.lorrilio.AuthManager;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.EntityChangeListener;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.android.app.PlayerModelProvider;
import com.lorrilio.android.app.TabBinder;
import com.lorrilio.api.RadioStationInfo;
import com.lorrilio.data.QueueRepository;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.data.SongRepository;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.fragment.NowPlayingFragment;
import com.lorrilio.fragment.PlayerQueueFragment;
import com.lorrilio.fragment.SongInfoFragment;
import com.lorrilio.fragment.SongItemHolder;
import com.lorrilio.model.Album;
import com.lorrilio.model.LikeStatus;
import com.lorrilio.model.PlayerQueue;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.RadioStation;
import com.lorrilio.model.Song;
import com.lorrilio.model.SongChangeListener;
import com.lorrilio.model.store.AlbumStore;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.model.store.SongStore;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.network.NetworkUtils;
import com.lorrilio.net.RadioStationClient;
import com.lorrilio.controller.Navigator;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.service.DMusicService;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Player screen with three swipeable tabs (song info, now playing, queue), built around one shared
 * LikeStatus model. It runs a one-shot "lorrilioAction" carried in the launching intent, and it
 * rebuilds the play queue after the queue editor returns.
 */
public class PlayerActivity extends BaseDelegatingSlidingFragmentActivity implements TabBinder,
                                                                            PlayerModelProvider,
                                                                            PlaybackListener,
                                                                            ActionBarOwner,
                                                                            EntityChangeListener,
                                                                            SongChangeListener {

	static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * The delegate, the LikeStatus model, the store fetch calls and every runnable posted here
     * share this handler, and onDestroy removes everything still queued on it.
     */
    private Handler handler = new PlayerHandler(this);

    /**
     * Null until bindFragment sees the now playing tab, and set back to null in onDestroy, so
     * every caller checks it first.
     */
    NowPlayingFragment nowPlayingFragment;

    /**
     * Set by bindFragment for the queue tab; onDestroy releases it and clears it.
     */
    PlayerQueueFragment playerQueueFragment;

    /**
     * Set by bindFragment for the song info tab; its users null-check it because the tab may not
     * have attached yet.
     */
    SongInfoFragment songInfoFragment;

    /**
     * Created in onCreate before any tab is added, so bindFragment always has a model to hand out.
     * It is nulled in onDestroy.
     */
    LikeStatus playerModel;

    private TabHost tabHost;
    private ViewPager pager;
    private TabManager tabManager;
    private HorizontalScrollView scrollView;
    /**
     * Set by a toggleRadio action when radio mode is off. bindFragment clears it and shows the
     * confirm dialog once the now playing fragment attaches.
     */
    private boolean pendingRadioToggle;
    /**
     * Holds the intent that onResume reads. onNewIntent replaces it, and onResume writes an empty
     * lorrilioAction back into it once an action is handled.
     */
    private Intent intent;

    /**
     * Returns null once onDestroy has run.
     */
    public final LikeStatus getPlayerModel() {
        return playerModel;
    }

    /**
     * Inflates the tab_indicator layout with no parent and sets its title TextView from the string
     * resource, giving one indicator view per tab.
     */
    private static View createTabIndicator(Context context, int titleResId) {
    	View layout = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(context.getResources().getText(titleResId));
        return layout;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Hands the delegate the menu, the shared handler and a way to map list rows to track ids.
        delegate.setEmbeddedPlayerEnabled(false);
        delegate.setMenuResource(R.menu.player_menu);
        delegate.setHandler(handler);
        delegate.setTrackIdResolver(new TrackIdResolver() {
            @Override
            public long resolveTrackId(View view) {
                // Each view passed here must carry a SongItemHolder as its tag; the track id comes
                // from that holder.
                return ((SongItemHolder) view.getTag()).getSongId();
            }
        });

        // The model posts through the same handler as the rest of the activity.
        playerModel = new LikeStatus(handler);

        setContentView(R.layout.activity_player);

        updateOrientation();

        setupActionBar(getSupportActionBar());
        getSupportActionBar().setLogo(R.drawable.player_logo);

        // The title is set once here from the current song, and onResume sets it again whenever
        // the screen returns.
        Song nowPlayingSong = PlaybackController.instance.getCurrentSong();
        updateTitle(nowPlayingSong);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		intent = getIntent();
        Bundle args = intent.getExtras();

		scrollView = (HorizontalScrollView) findViewById(R.id.hScroll);
        scrollView.setSmoothScrollingEnabled(true);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		pager = (ViewPager) findViewById(R.id.pager);

		// The screen width in pixels goes to TabManager together with the scroll view that holds
		// the tab strip.
		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		tabManager = new TabManager(this, this, tabHost, pager, scrollView, screenWidth);
		getResources();

        TabHost.TabSpec spec;
        Bundle tabArgs;

        spec = tabHost.newTabSpec("song_info");
        spec.setIndicator(createTabIndicator(this, R.string.song_info));

        // Each tab gets its own copy of the launch extras plus "fragmentId". bindFragment
        // uses that id to tell which fragment is attaching.
        tabArgs = (args != null ? new Bundle(args) : new Bundle());
        tabArgs.putInt("fragmentId", R.string.song_info);
        tabManager.addTab(spec, SongInfoFragment.class, tabArgs);

        spec = tabHost.newTabSpec("now_playing");
        spec.setIndicator(createTabIndicator(this, R.string.now_playing));

        tabArgs = (args != null ? new Bundle(args) : new Bundle());
        tabArgs.putInt("fragmentId", R.string.now_playing);
        tabManager.addTab(spec, NowPlayingFragment.class, tabArgs);

        spec = tabHost.newTabSpec("player_queue");
        spec.setIndicator(createTabIndicator(this, R.string.player_queue));

        tabArgs = (args != null ? new Bundle(args) : new Bundle());
        tabArgs.putInt("fragmentId", R.string.player_queue);
        tabManager.addTab(spec, PlayerQueueFragment.class, tabArgs);

        // This activity is TabManager's listener until onDestroy clears it.
        tabManager.setListener(this);

        // The screen opens on the middle tab of the three.
        tabHost.setCurrentTabByTag("now_playing");
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateOrientation();

        // Listeners are registered in onResume and removed in onPause, so events only reach a
        // visible activity.
        AuthManager.instance.addEntityChangeListener(this);
        PlaybackController.instance.addPlaybackListener(this);
        playerModel.addListener(this);

        // Reads the stored field rather than getIntent(), so an intent delivered through
        // onNewIntent is the one acted on.
        Intent i = intent;
        String lorrilioAction = i.getStringExtra("lorrilioAction");

        // A null or empty action skips all of this. A handled action is overwritten with "" so
        // that later resumes, for example after returning from another screen, do not run it
        // again.
        if (!TextUtils.isEmpty(lorrilioAction)) {
            if (NetworkUtils.isConnected(this)) {
                // When radio mode is on, it is switched off at once. Otherwise the switch is left
                // to the confirm dialog that the now playing tab shows.
                if (lorrilioAction.equals("toggleRadio")) {
                    if (PlaybackController.instance.isRadioMode()) {
                        PlaybackController.instance.setRadioMode(false);
                    } else {
                        pendingRadioToggle = true;
                    }
                    i.putExtra("lorrilioAction", "");
                } else {
                    String queuedEntityType = i.getStringExtra("entityType");

                    if (!TextUtils.isEmpty(queuedEntityType)) {
                        // "id" is the local id used for track lists, and "serverId" is used for
                        // playlists, albums, songs and radio stations; both default to -1 when
                        // absent.
                        long localModifedEntityId = i.getLongExtra("id", -1L);
                        final long queuedEntityId = i.getLongExtra("serverId", -1L);

                        if (lorrilioAction.equals("playNow")) {
                            boolean appendToExistingPlayerQueue = i.getBooleanExtra("appendToExistingPlayerQueue", false);

                            if (queuedEntityType.equals("trackList")) {
                                // Only a positive local id plays; zero or the -1 default is
                                // ignored.
                                if (localModifedEntityId > 0) {
                                    PlaybackController.instance.playTrackList(localModifedEntityId);
                                }
                            } else if (queuedEntityType.equals("playlist")) {
                                if (queuedEntityId > 0) {
                                    // A null playlist, or one with no songs, plays and logs
                                    // nothing.
                                    Playlist playlist = PlaylistStore.instance.fetchPlaylist(queuedEntityId, AuthManager.instance.getUserToken(), handler);

                                    if (playlist != null && playlist.getSongs() != null && playlist.getSongs().size() > 0) {
                                        String lastModifiedDate = "";
                                        String createdDate = "";
                                        // Both dates are formatted with this pattern in the
                                        // default time zone, and a missing date is logged as an
                                        // empty string.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                                "yyyy-MM-dd'T'HH:mm:ss");
                                        if (playlist.getModifiedDate() != null) {
                                            lastModifiedDate = simpleDateFormat.format(
                                                    playlist.getModifiedDate().getTime());
                                        }

                                        if (playlist.getCreatedDate() != null) {
                                            createdDate = simpleDateFormat.format(
                                                    playlist.getCreatedDate().getTime());
                                        }
                                        AnalyticsLogger.logPlaylistPlayed(playlist.getName(), playlist.getId(), lastModifiedDate, createdDate);

                                        // When appendToExistingPlayerQueue is false, which is the
                                        // default, the playlist replaces the queue; when true, its
                                        // songs are added to the end.
                                        if (appendToExistingPlayerQueue) {
                                            PlaybackController.instance.appendSongs(playlist.getSongs(),
                                                                    "playlist",
                                                                    playlist.getName(),
                                                                    playlist.getId());
                                        } else {
                                            PlaybackController.instance.playSongs(playlist.getSongs(),
                                                                    "playlist",
                                                                    playlist.getName(),
                                                                    playlist.getId());
                                        }
                                    }
                                }
                            } else if (queuedEntityType.equals("album")) {
                                if (queuedEntityId > 0) {
                                    Album album = AlbumStore.instance.fetchAlbum(queuedEntityId, AuthManager.instance.getUserToken(), handler);
                                    // Same rules as the playlist branch: a null album or an empty
                                    // album does nothing, and the append flag picks between
                                    // appending and replacing.
                                    if (album != null && album.getSongs() != null && album.getSongs().size() > 0) {
                                        AnalyticsLogger.logAlbumPlayed(album.getName(), album.getId());

                                        if (appendToExistingPlayerQueue) {
                                            PlaybackController.instance.appendSongs(album.getSongs(),
                                                                    "album",
                                                                    album.getName(),
                                                                    album.getId());
                                        } else {
                                            PlaybackController.instance.playSongs(album.getSongs(),
                                                                    "album",
                                                                    album.getName(),
                                                                    album.getId());
                                        }

                                    }
                                }
                            } else if (queuedEntityType.equals("song")) {
                                // Unlike the playlist and album branches, only the -1 default is
                                // excluded here, so any other id is passed to fetchSong.
                                if (-1 != queuedEntityId) {
                                    Song song = SongStore.instance.fetchSong(queuedEntityId, AuthManager.instance.getUserToken(), handler);
                                    if (null != song) {
                                        // The song plays with no source type, no name and a source
                                        // id of 0.
                                        PlaybackController.instance.playSong(song, null, null, 0);
                                    }
                                }
                            } else if (queuedEntityType.equals("radiostation")) {
                                // A station that is not in the repository is fetched on a worker
                                // thread. A station already there is switched to directly below.
                                if (null == RadioStationRepository.findStation(queuedEntityId)) {
                                    // station not cached yet, load it from the server first
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null response, a status other than 200 or missing
                                            // data ends the thread without changing playback.
                                            ApiResponse<RadioStationInfo> response = RadioStationClient.getStation(queuedEntityId);
                                            if (null != response && response.getStatusCode() == 200) {
                                                RadioStationInfo stationInfo = response.getData();
                                                if (null != stationInfo) {
                                                    // The station is stored before the controller
                                                    // switches to it, so later lookups of this id find
                                                    // it in the repository.
                                                    RadioStationRepository.INSTANCE.addStation(new RadioStation(stationInfo));
                                                    PlaybackController controller = PlaybackController.instance;
                                                    // The controller is stopped first, then radio mode
                                                    // and the station are set, and play is called last.
                                                    // The queue tab update is posted to the UI thread,
                                                    // so it may run after play has started.
                                                    controller.stop();
                                                    controller.setRadioMode(true, true, true);
                                                    controller.setRadioStation(queuedEntityId);
                                                    // The queue tab is told on the UI thread, and only
                                                    // while the screen still has it.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (playerQueueFragment != null) {
                                                                playerQueueFragment.setRadioStation(queuedEntityId);
                                                            }
                                                        }
                                                    });
                                                    controller.play();
                                                }
                                            }
                                        }
                                    }).start();
                                } else {
                                    PlaybackController controller = PlaybackController.instance;
                                    // Nothing changes when the same station is already playing in
                                    // radio mode. This path sets the station but does not call
                                    // play.
                                    if (!controller.isRadioMode() || controller.getRadioStationId() != queuedEntityId) {
                                        controller.stop();
                                        controller.setRadioMode(true, false, false);
                                        controller.setRadioStation(queuedEntityId);
                                        PlayerQueueFragment.getInstance().setRadioStation(queuedEntityId);
                                    }
                                }
                            }
                        } else if (lorrilioAction.equals("shuffle")) {
                            // Shuffle acts only on a track list with a positive local id; any
                            // other entity type is ignored, although the action is still cleared
                            // below.
                            if (queuedEntityType.equals("trackList") && localModifedEntityId > 0) {
                                PlaybackController.instance.shuffleTrackList(localModifedEntityId);
                            }
                        }

                        // Clears playNow, shuffle and any other action that came with an entity
                        // type, whether or not it did anything.
                        i.putExtra("lorrilioAction", "");
                    }
                }
            } else {
                // no internet, show no network error
                Navigator.showNetworkError(this);

                i.putExtra("lorrilioAction", "");
            }

        }

        // The song may have changed while the screen was paused, so the title and track details
        // are refreshed on every resume.
        Song nowPlayingSong = PlaybackController.instance.getCurrentSong();
        updateTitle(nowPlayingSong);

        showPlayingTrack(nowPlayingSong);

        playerModel.refresh();

        // The radio help overlay is considered only outside radio mode, only while the
        // isRadioHelpShown preference is false, and only with a connection. It opens 2000 ms later
        // through the handler, and onDestroy drops it if it has not run yet.
        if (PlaybackController.instance.isRadioMode() == false &&
                PreferenceStore.getBoolean(PlayerActivity.this, "isRadioHelpShown") == false) {
             if (NetworkUtils.isConnected(PlayerActivity.this)) {
                // show help overlay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PlayerActivity.this, HelpOverlayActivity.class);
                        intent.putExtra("helpOverlayLayoutId", R.layout.activity_help_overlay_radio);
                        startActivity(intent);
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);

        // Android calls onResume after onNewIntent, so the action carried by the new intent is
        // handled there.
        intent = i;
    }

	@Override
	public void onPause() {
        // Removes the same three listeners that onResume added, so none of them holds this
        // activity while it is paused.
        AuthManager.instance.removeEntityChangeListener(this);
        PlaybackController.instance.removePlaybackListener(this);
        playerModel.removeListener(this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
        // The tabs and their views go first.
        tabHost.clearAllTabs();
        tabHost.removeAllViews();
        tabHost = null;

        // Queued posts, including the delayed help overlay and pending queue refreshes, are
        // dropped before the fields they use are nulled.
        handler.removeCallbacksAndMessages(null);

        pager = null;

        // The listener is removed before release so TabManager cannot call back into this activity
        // during teardown.
        tabManager.setListener(null);
        tabManager.release();
        tabManager = null;

        scrollView = null;

	    playerModel = null;
	    nowPlayingFragment = null;

        // Only the queue fragment has a release step; the other fragment references are simply
        // dropped.
        if (null != playerQueueFragment) {
	        playerQueueFragment.release();
        }
        playerQueueFragment = null;

		super.onDestroy();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the app-wide orientation rule again after the configuration changes.
        updateOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            // The headset button and the media play/pause key both send the toggle action to
            // DMusicService; every other key goes to the superclass.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Intent intent = new Intent("com.lorrilio.free.app.action.TOGGLE_PLAYBACK");
                intent.setClass(getApplicationContext(), DMusicService.class);
                startService(intent);

                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK result with track ids rebuilds the queue. Any other result code only resumes
        // playback if the model says it was playing.
        if (10007 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Null data or a missing "trackIds" extra is handled the same way as an empty
                // list, which only refreshes the queue tab.
                long[] idsToGet = data != null ? data.getLongArrayExtra("trackIds") : null;

                if (idsToGet != null && idsToGet.length > 0) {
                    Song nowPlaying = PlaybackController.getCurrentSong();
                    // The index is the current song's position in the returned ids. For example,
                    // with returned ids [30, 10, 20] and server id 10 playing, the index is 1 and
                    // the song is kept.
                    int indexOfNowPlaying = (nowPlaying != null)
                                                ? indexOfId(idsToGet, nowPlaying.getServerId())
                                                : -1;
                    boolean nowPlayingKept = indexOfNowPlaying != -1;

                    // When the current song was removed, a neighbour from the old queue is chosen.
                    // With old ids [10, 20, 30, 40], 20 playing and returned ids [40, 10], the
                    // forward search skips 30 and finds 40 at index 0. If there were no later
                    // match, the backward search would find 10 at index 1.
                    if (!nowPlayingKept) {
                        nowPlaying = PlaybackController.getCurrentSong();

                        if (nowPlaying != null) {
                            long nowPlayingServerId = nowPlaying.getServerId();

                            // A server id of -1 gives nothing to search for, so the index stays -1
                            // and only a queue refresh follows.
                            if (nowPlayingServerId != -1) {
                                TrackListRepository repository = TrackListRepository.INSTANCE;
                                List<Song> songsFromCurrentQueue = repository.getSongs(QueueRepository.INSTANCE.getCurrentQueue());
                                long[] idsFromCurrentQueue = new long[songsFromCurrentQueue.size()];
                                int idx = 0;
                                for (Song song : songsFromCurrentQueue) {
                                    idsFromCurrentQueue[idx++] = song.getServerId();
                                }

                                int indexOfNowPlayingInCurrentQueue = indexOfId(idsFromCurrentQueue, nowPlayingServerId);

                                if (indexOfNowPlayingInCurrentQueue != -1) {
                                    // now we need to see if there's a song after the current song that's also in the updated queue
                                    // if there is, we can switch to that song, if not, use the previous song
                                    indexOfNowPlaying = -1;
                                    // Songs after the current one in the old queue are tried
                                    // first, nearest first.
                                    for (int i = indexOfNowPlayingInCurrentQueue + 1; i < idsFromCurrentQueue.length; i++) {
                                        indexOfNowPlaying = indexOfId(idsToGet, idsFromCurrentQueue[i]);

                                        if (indexOfNowPlaying != -1) {
                                            break;
                                        }
                                    }

                                    if (indexOfNowPlaying == -1) {
                                        // The backward search runs only when no later song
                                        // survived, checking the nearest earlier song first.
                                        for (int i = indexOfNowPlayingInCurrentQueue - 1; i >= 0; i--) {
                                            indexOfNowPlaying = indexOfId(idsToGet, idsFromCurrentQueue[i]);
                                            if (indexOfNowPlaying != -1) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // now delete all the data for the current queue, and replace it with the new data
                    List<Song> newSongsInNewQueue = SongRepository.instance.getSongs(idsToGet);
                    // The chosen index points into idsToGet, so it matches the new queue only when
                    // getSongs returns songs in that same order. The queue is replaced with no
                    // source name and a source id of 0.
                    PlayerQueue.INSTANCE.replaceSongs(newSongsInNewQueue, null, null, 0L);

                    if (indexOfNowPlaying != -1) {
                        PlayerQueue.setPosition(indexOfNowPlaying);

                        // The same song stays current, so playback only resumes, and only when the
                        // model says it was playing and a connection exists.
                        if (nowPlayingKept) {
                            if (playerModel.isPlaying()) {
                                if (NetworkUtils.isConnected(this)) {
                                    PlaybackController.instance.play();
                                } else {
                                    Navigator.showNetworkError(this);
                                }
                            }
                        } else {
                            // A neighbour becomes the current track. Playback is stopped first and
                            // restarted on it only when the model says it was playing and
                            // canStream allows it.
                            Song newQueueSong = PlayerQueue.getSong(indexOfNowPlaying);

                            PlaybackController playbackController = PlaybackController.instance;
                            playbackController.setCurrentTrack(newQueueSong);
                            playbackController.stop();

                            if (playerModel.isPlaying()) {
                                if (NetworkUtils.canStream(this)) {
                                    PlaybackController.instance.playCurrent();
                                } else {
                                    Navigator.showNetworkError(this);
                                }
                            }
                        }
                    } else {
                        // No track could be kept, so the queue tab is refreshed later.
                        scheduleQueueRefresh();
                    }
                } else {
                    scheduleQueueRefresh();
                }
            } else {
                // The result was not OK and the queue is unchanged, so playback resumes if the
                // model was playing and streaming is allowed.
                if (playerModel.isPlaying()) {
                    if (NetworkUtils.canStream(this)) {
                        PlaybackController.instance.play();
                    } else {
                        Navigator.showNetworkError(this);
                    }
                }
            }
        } else if (ArtistNavigator.REQUEST_LOGIN == requestCode) {
            if (null != delegate) {
                // The login result data goes to the delegate with the flag set to false.
                delegate.handleIntentAction(data, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void scheduleQueueRefresh() {
        // Posting defers the refresh until the current callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler. This relies on the queue tab having been attached by
                // then; playerQueueFragment is null until bindFragment runs for it.
                playerQueueFragment.refresh();
            }
        });
    }

    @Override
    public void bindFragment(int fragmentId, Fragment fragment) {
        // fragmentId is the value that onCreate put into each tab's arguments; any other id is
        // ignored.
        if (R.string.now_playing == fragmentId) {
            nowPlayingFragment = (NowPlayingFragment) fragment;

            nowPlayingFragment.setPlayerModel(playerModel);

            // The flag is cleared before the dialog is shown, so a pending toggle shows the dialog
            // only once.
            if (pendingRadioToggle) {
                pendingRadioToggle = false;
                nowPlayingFragment.showRadioConfirmDialog();
            }
        } else if (R.string.player_queue == fragmentId) {
            playerQueueFragment = (PlayerQueueFragment) fragment;
            playerQueueFragment.setPlayerModel(playerModel);
        } else if (R.string.song_info == fragmentId) {
            songInfoFragment = (SongInfoFragment) fragment;
        }
    }

    @Override
    public void setCurrentTabTag(final String tabId) {
        if (nowPlayingFragment != null) {
            // Ads are enabled only while the now playing tab is selected, and disabled for the
            // other two tabs.
            nowPlayingFragment.setAdsShown("now_playing".equals(tabId));
        }

        if (songInfoFragment != null &&
                "song_info".equals(tabId)) {
            // The song info tab is refreshed every time it is selected, and every tab change is
            // logged.
            songInfoFragment.refresh();
        }

        AnalyticsLogger.instance.logTabSelected(tabId);
    }

    @Override
    public void onPlayerEvent(final PlaybackController controller, final PlayerEvent event) {
        // Controller events are moved to the UI thread before any view is touched; events other
        // than these two are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case NetworkNotConnected:
                        Navigator.showNetworkError(PlayerActivity.this);
                        break;

                    case Track:
                        // A Track event updates the title and reloads the details of the new
                        // current track.
                        Song song = controller.getCurrentTrack();
                        updateTitle(song);
                        showPlayingTrack(song);
                        break;

                }
            }
        });
    }

    @Override
    public void onLikeStatusChanged(LikeStatus likeStatus) {
        // The song info tab shows the details the model now holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (songInfoFragment != null) {
                    songInfoFragment.refresh();
                }
            }
        });
    }

    @Override
    public void onLoginStateChanged(boolean sessionExists) {
        // The like status belongs to the user, so it is read again.
        playerModel.refresh();
    }

    @Override
    public void onRadioStateChanged(boolean state) {
        // Turning radio off clears the model's song details; turning it on changes nothing here.
        if (!state) {
            playerModel.setSongDetails(null);
        }
    }

    private void updateTitle(Song song) {
        // Falls back to the player screen title when no song is current.
        setTitle(song != null ? song.getTitle() : getResources().getString(R.string.titleActivityPlayer));
    }

    /**
     * Holds the single load in progress; showPlayingTrack cancels it before starting the next one.
     */
    private RadioTrackLoader radioTrackLoader;

    private void showPlayingTrack(final Song song) {
        if (song != null) {
            // Cancelling the earlier load first means only the latest song's load is left running.
            if (null != radioTrackLoader) {
                radioTrackLoader.cancelLoad();
            }
            radioTrackLoader = new RadioTrackLoader(this);
            radioTrackLoader.load(new Song[]{song});
        } else {
            // The check covers calls made after onDestroy has nulled the model.
            if (playerModel != null) {
                playerModel.setSongDetails(null);
            }
        }
    }

    @Override
    public void onClickDropDown(View v) {
        // The drop-down menu is blocked while radio mode is on.
        if (PlaybackController.instance.isRadioMode() == false) {
            super.onClickDropDown(v);
        }
    }

    private static int indexOfId(long[] ids, long value) {
        // A linear search that returns the first matching position, or -1 when the value is absent
        // or the array is empty. For example, ids [5, 7, 7] with value 7 gives 1.
        int idx = 0;

        for (long id : ids) {
            if (value == id) {
                return idx;
            }
            ++idx;
        }

        return -1;
    }

    @Override
    public void onPlayerModelReady(LikeStatus playerModel) {
    }

    /**
     * Hides the ads of the now playing fragment or shows its small ad.
     */
    public final void setNowPlayingPlaying(boolean isPlaying) {

		// Does nothing until the now playing fragment has attached.
		if (nowPlayingFragment != null) {
            if (isPlaying) {
                nowPlayingFragment.hideAds();
            } else {
                nowPlayingFragment.showSmallAd();
            }
		}
	}

    /**
     * Update orientation of this activity
     */
    private void updateOrientation() {
        // Free rotation is allowed only when both app-wide flags are on; otherwise the screen is
        // fixed to portrait.
        if (LorrilioApplication.isLandscapeForAllActivities() && LorrilioApplication.isAllowLandscapeOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Capture all the actionbar menu options from the Player.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {

            case android.R.id.home:
                // As the task root, the home screen is opened before finishing so the task still
                // has a screen to show. The exit animation is applied either way, and its call
                // comes before or after finish() depending on the branch.
                if (isTaskRoot()) {
                    Navigator.openHome(PlayerActivity.this);

                    overridePendingTransition(R.anim.player_out, R.anim.player_exit);

                    PlayerActivity.this.finish();
                } else {
                    PlayerActivity.this.finish();

                    overridePendingTransition(R.anim.player_out, R.anim.player_exit);
                }

                handled = true;
                break;

            default:
                // Every other item is handled by the superclass.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
