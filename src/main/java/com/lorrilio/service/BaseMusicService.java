/*
 * Runs music playback as an Android service: intents sent to onStartCommand are dispatched to
 * play, pause, stop, skip, seek and offline actions, and playTrack resolves a song to a cached
 * file, local path or URL and prepares one MediaPlayer asynchronously. The player callbacks
 * onPrepared, onCompletion, onError and onBufferingUpdate report back to the shared
 * PlaybackController singleton, which setState also keeps informed. Audio focus, the Wifi lock,
 * the foreground notification and the remote-control media session are taken when a track starts
 * and released on pause, stop, error or destruction. A background thread publishes the play
 * position once a second until the shared stopRequested flag is set. Subclasses must supply the
 * activity the notification opens.
 */
package com.lorrilio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.cache.FileCacheManager;
import com.lorrilio.data.SongRepository;
import com.lorrilio.model.OfflineSync;
import com.lorrilio.model.Song;
import com.lorrilio.controller.PlayState;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackState;
import com.lorrilio.res.DrawableIds;
import com.lorrilio.res.LayoutIds;
import com.lorrilio.res.StringIds;
import com.lorrilio.res.ViewIds;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.FilePathResolver;
import com.lorrilio.network.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseMusicService extends Service implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnPreparedListener, ActionBarOwner, PlaybackControl {

	private static final String TAG = BaseMusicService.class.getSimpleName();

	/**
	 * Created by the first playTrack and set back to null when releaseResources(true) releases it;
	 * a later playTrack then creates a fresh one.
	 */
	MediaPlayer mediaPlayer = null;
	WifiLock wifiLock;
	/**
	 * Stays null before Froyo, where onCreate marks focus as held instead, so focus requests and
	 * abandonment do nothing there.
	 */
	AudioFocusHelper audioFocusHelper = null;
	/**
	 * Service-side state; Preparing is kept here but never published to the controller.
	 */
	PlayState state = PlayState.Stopped;
	StopReason stopReason = StopReason.UserRequest;
	AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
	/**
	 * True from prepareAsync until onPrepared or onError; while set, playTrack ignores new track
	 * requests.
	 */
	private boolean preparing;
	String trackTitle = "";
	String artistName = "";
	protected ComponentName mediaButtonComponent;
	NotificationManager notificationManager;
	AudioManager audioManager;
	/**
	 * Chunk size for copyStream: 8 * 1024 = 8192 bytes.
	 */
	static int bufferSize = 8 * 1024;
	/**
	 * Set in playTrack from the URL scheme and the result of setSource; while true, play and
	 * playTrack take the Wifi lock.
	 */
	boolean streaming = false;
	/**
	 * Set by the position thread while it runs, so START_CURRENT_PLAY_TIME_NOTIFICATION doesn't
	 * start a second thread.
	 */
	boolean positionUpdating;
	/**
	 * Stop signal for the position thread, volatile so writes from the main thread are seen there;
	 * only startPositionUpdates clears it.
	 */
	volatile boolean stopRequested;
	private String nowPlayingLabel;
	/**
	 * Loads the current song's artwork; a new track cancels the previous loader before starting
	 * its own.
	 */
	private UrlPreloader urlPreloader;
	/**
	 * Created by the first playTrack and reused for every later track.
	 */
	MediaSessionWrapper mediaSession;

	/**
	 * Id of the playback notification.
	 */
	final int notificationId = 0x1;

	/**
	 * Last notification built; startForegroundNotification and showNotification each replace it.
	 */
	Notification notification = null;
	/**
	 * Cached by loadDefaultBitmap; null if decoding ran out of memory.
	 */
	Bitmap defaultBitmap;

	/**
	 * Copies all bytes from the input stream to the output stream.
	 */
	static void copyStream(InputStream in, OutputStream out) throws IOException {
		// A read of -1 marks end of stream; any other count, including a short one, is written
		// as-is before the next read.
		byte[] buffer = new byte[bufferSize];
		while (true) {
			int read = in.read(buffer);
			if (read == -1) {
				return;
			}
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Updates the service state and publishes it to the playback controller.
	 */
	private void setState(PlayState state) {
		this.state = state;
		// Only the initial value; every PlayState case below either assigns it or returns.
		PlaybackState sharedState = PlaybackState.Stopped;
		switch (state) {
		case Stopped:
			sharedState = PlaybackState.Stopped;
			break;
		case Preparing:
			// Preparing is not published: the controller keeps its previous state until onPrepared
			// sets Playing or onError sets Stopped.
			return;
		case Playing:
			sharedState = PlaybackState.Playing;
			break;
		case Paused:
			sharedState = PlaybackState.Paused;
			break;
		}
		PlaybackController.instance.setPlaybackState(sharedState);
		// A stop also clears the controller's current track, so a later play() from Stopped starts
		// the song at the controller's current queue or radio position.
		if (state == PlayState.Stopped) {
			PlaybackController.instance.setCurrentTrack(null);
		}
	}

	@Override
	public void onCreate() {
		// Create the Wifi lock (this does not acquire the lock, this just creates it)
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Before Froyo there is no focus API, so focus counts as held and updatePlayback plays at
		// full volume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			audioFocusHelper = new AudioFocusHelper(getApplicationContext(),
					this);
		} else {
			audioFocus = AudioFocus.Focused;
		}

		// Loaded up front; loadDefaultBitmap reuses it unless it is missing or recycled.
		defaultBitmap = loadDefaultBitmap();
		// Receiver that MediaButtonRegistrar registers and that the media session's button
		// broadcasts target.
		mediaButtonComponent = new ComponentName(this,
				MusicIntentReceiver.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so the service just stops itself.
		if (intent != null) {
			String action = intent.getAction();

			// Toggle resumes from Paused or starts the controller's current track from Stopped;
			// from Playing or Preparing it calls pause, which only acts while Playing.
			if (action.equals("com.lorrilio.free.app.action.TOGGLE_PLAYBACK")) {
				if (state == PlayState.Paused || state == PlayState.Stopped) {
					play();
				} else {
					pause();
				}
			} else if (action.equals("com.lorrilio.free.app.action.PLAY")) {
				play();
			} else if (action.equals("com.lorrilio.free.app.action.PAUSE")) {
				pause();
			} else if (action.equals("com.lorrilio.free.app.action.SKIP")) {
				requestAudioFocus();
				// When the controller has no next song, nothing changes and the current track
				// keeps playing.
				Song song = PlaybackController.instance.getNextSong();
				if (song != null) {
					requestAudioFocus();
					playTrack(song);
					PlaybackController.instance.notifyQueueChanged();
				}
			} else if (action.equals("com.lorrilio.free.app.action.STOP")) {
				// forceStop lets the stop go through even from Stopped or Preparing, which stop
				// otherwise ignores.
				stop(intent.getBooleanExtra("forceStop", false));
			} else if (action.equals("com.lorrilio.free.app.action.GO_OFFLINE")) {
				PlaybackController controller = PlaybackController.instance;
				// If the controller is already going offline, playback stops and the page is told;
				// otherwise only a song without a local copy is stopped before switching offline,
				// so local playback continues.
				if (controller.isGoingOffline()) {
					stop(true);
					controller.notifyPageChange(false);
				} else {
					Song song = controller.getCurrentTrack();
					if (song != null &&
							TextUtils.isEmpty(song.getLocalPath())) {
						stop(true);
					}
					OfflineSync.instance.goOffline();
				}
			} else if (action.equals("com.lorrilio.free.app.action.PREVIOUS")) {
				requestAudioFocus();
				Song song = PlaybackController.instance.getPreviousSong();
				if (song != null) {
					requestAudioFocus();
					playTrack(song);
					PlaybackController.instance.notifyQueueChanged();
				}
			} else if (action.equals("com.lorrilio.free.app.action.PLAY_CURRENT_QUEUE_TRACK")) {
				Song song = PlaybackController.getCurrentQueueSong();
				if (song != null) {
					requestAudioFocus();
					playTrack(song);
				}
			} else if (action.equals("com.lorrilio.free.app.action.PLAY_CURRENT_RADIO_TRACK")) {
				Song song = PlaybackController.getCurrentRadioSong();
				if (song != null) {
					requestAudioFocus();
					playTrack(song);
				}
			} else if (action.equals("com.lorrilio.free.app.action.PLAY_TRACK")) {
				// -1 is the default when the extra is missing, so it means no track was requested.
				long songId = intent.getLongExtra("trackId", -1);
				if (-1 != songId) {
					Song song = SongRepository.instance.findById(songId);
					if (song != null) {
						requestAudioFocus();
						playTrack(song);
					}
				}
			} else if (action.equals("com.lorrilio.free.app.action.SEEK_TO")) {
				int playPosition = intent.getIntExtra("newPlayPosition", -1);
				// Seeks apply only while the player is actually playing; a paused or preparing
				// player ignores them.
				if (-1 != playPosition && mediaPlayer != null
						&& mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(playPosition);
				}
			} else if (action.equals("com.lorrilio.free.app.action.START_CURRENT_PLAY_TIME_NOTIFICATION")) {
				if (!positionUpdating) {
					startPositionUpdates();
				}
			} else if (action.equals("com.lorrilio.free.app.action.STOP_CURRENT_PLAY_TIME_NOTIFICATION")) {
				// Only signals the position thread, which exits after its current one-second
				// sleep.
				stopRequested = true;
			}
		} else {
			stopSelf();
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it unless new
		// intents arrive.
		return Service.START_NOT_STICKY;
	}

	private void play() {
		requestAudioFocus();
		// From Stopped the player was released, so the controller's current track is started anew
		// through playTrack; from Paused the kept MediaPlayer resumes; Preparing and Playing only
		// re-request focus.
		if (state == PlayState.Stopped) {
			Song song = PlaybackController.instance.getCurrentTrack();
			if (song != null) {
				playTrack(song);
			}
		} else if (state == PlayState.Paused) {
			setState(PlayState.Playing);
			// The Wifi lock dropped at pause is taken again for a stream.
			if (streaming) {
				wifiLock.acquire();
			}
			// Foreground status was dropped by the releaseResources(false) in pause, so it is
			// restored here with the plain title as ticker.
			startForegroundNotification(trackTitle);
			// Resumes at the volume the current focus allows and restarts the position thread that
			// pause stopped.
			updatePlayback();
		}
		if (mediaSession != null) {
			mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
	}

	private void pause() {
		// Only a playing track is paused; in other states only the media session state changes.
		if (state == PlayState.Playing) {
			setState(PlayState.Paused);
			mediaPlayer.pause();
			stopRequested = true;
			// Keeps the MediaPlayer so play can resume it, but leaves the foreground and drops the
			// Wifi lock.
			releaseResources(false);
		}
		if (mediaSession != null) {
			mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	/**
	 * Acts on a playing or paused track, or in any state when forced.
	 */
	private void stop(boolean forceStop) {
		if (state == PlayState.Playing || state == PlayState.Paused
				|| forceStop) {
			setState(PlayState.Stopped);
			stopRequested = true;
			releaseResources(true);
			giveUpAudioFocus();
			if (mediaSession != null) {
				mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			}
			// Ends the service, which then runs onDestroy.
			stopSelf();
		}
	}

	/**
	 * Releases resources used by the service for playback. This includes the
	 * "foreground service" status, the wake locks and possibly the MediaPlayer.
	 */
	private synchronized void releaseResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);
		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mediaPlayer != null) {
			// This method is synchronized with the position thread, which reads the player under
			// the same monitor, so it never reads a released player; the flag also tells it to
			// exit.
			stopRequested = true;
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// we can also release the Wifi lock, if we're holding it
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	private void giveUpAudioFocus() {
		// Focus is marked lost only when the helper reports it abandoned; before Froyo the helper
		// is null, so audioFocus stays Focused.
		if (audioFocus == AudioFocus.Focused && audioFocusHelper != null
				&& audioFocusHelper.abandonFocus()) {
			audioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/**
	 * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This
	 * method starts/restarts the MediaPlayer respecting the current audio focus state. So if
	 * we have focus, it will play normally; if we don't have focus, it will either leave the
	 * MediaPlayer paused or set it to a low volume, depending on what is allowed by the
	 * current focus settings. This method assumes mediaPlayer != null, so if you are calling it,
	 * you have to do so from a context where you are sure this is the case.
	 */
	private void updatePlayback() {
		if (audioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck we have to pause,
			// even if state is State.Playing. But we stay in the Playing State
			// so that we know we have to resume playback once we get the focus back.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				// The paused player no longer moves, so the position thread is told to exit as
				// well.
				stopRequested = true;
			}
		} else {
			if (audioFocus == AudioFocus.NoFocusCanDuck) {
				// Ducking keeps playback audible at 10% volume.
				mediaPlayer.setVolume(0.1f, 0.1f);
			} else {
				mediaPlayer.setVolume(1.0f, 1.0f);
			}

			if (!mediaPlayer.isPlaying()) {
				// Attached again on each start because onBufferingUpdate detaches the listener
				// once buffering reaches 100%.
				mediaPlayer.setOnBufferingUpdateListener(this);
				// Published each time the player starts, so a resumed track publishes its duration
				// again.
				PlaybackController.instance.setMediaPlayerDuration(mediaPlayer.getDuration());
				startPositionUpdates();
				mediaPlayer.start();
			}
		}
	}

	private void requestAudioFocus() {
		// Does nothing when focus is already held or the helper is missing; a refused request
		// leaves audioFocus unchanged.
		if (audioFocus != AudioFocus.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus()) {
			audioFocus = AudioFocus.Focused;
		}
	}

	/**
	 * Called when audio focus is gained.
	 */
	@Override
	public final void onFocusGained() {
		// Focus is stored in any state, but only a Playing track resumes; a paused track stays
		// paused.
		audioFocus = AudioFocus.Focused;
		// Should we be playing or paused?
		if (state == PlayState.Playing) {
			updatePlayback();
		}
	}

	private Bitmap loadDefaultBitmap() {
		// Reused unless absent or recycled; a failed decode is tried again on the next call.
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			try {
				Options options = new Options();

				// Purgeable, shareable decoding lets the system drop the pixel memory and decode
				// again when needed.
				options.inPurgeable = true;
				options.inInputShareable = true;

				defaultBitmap = BitmapFactory.decodeResource(getResources(),
						DrawableIds.defaultArtwork, options);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the result is null, which playTrack checks before adding
				// artwork to the metadata.
				defaultBitmap = null;
				Log.e(TAG,
						"getDefaultBitmap *****************************************************************************************");
				Log.e(TAG, "getDefaultBitmap OutOfMemoryError");
			}
		}
		return defaultBitmap;
	}

	/**
	 * Called when audio focus is lost.
	 *
	 * @param canDuck
	 *            true if the service is allowed to "duck", i.e. not completely
	 *            stop playback, just lower the volume. False if the service is
	 *            required to stop playback completely.
	 */
	@Override
	public final void onFocusLost(boolean canDuck) {
		// A paused or stopped player is left alone; the new focus value takes effect the next time
		// updatePlayback runs.
		audioFocus = canDuck ? AudioFocus.NoFocusCanDuck
				: AudioFocus.NoFocusNoDuck;

		// re-apply the focus settings if we are playing
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			updatePlayback();
		}
	}

	private synchronized void prepare() {
		// Guarded so no second prepareAsync is issued while one is pending; onPrepared and onError
		// clear the flag.
		if (!preparing) {
			preparing = true;
			mediaPlayer.prepareAsync(); // prepare async to not block main thread
		}
	}

	/**
	 * Returns false when a cached copy was opened and true for a resolved local path or a URL
	 * handed to the player; exceptions from opening or setting the source propagate to playTrack.
	 */
	private boolean setSource(String source) throws IOException {
			FileInputStream fis = null;
		try {
			// The cache is consulted only for sources that are not absolute paths; those are read
			// from disk below.
			if (BaseLorrilioApplication.getFileCache() != null && !source.startsWith("/")) {
				int startQuality = BaseLorrilioApplication.getAdaptiveStreamingQuality();
				int musicQuality = 3, folderIndex;
				FileCacheManager fileCacheManager = BaseLorrilioApplication.getFileCache();
				// Tries quality levels from 3 down to the adaptive starting quality, mapping 3 to
				// music64, 2 to music32 and 1 to music16 by rewriting the first /musicNN/ folder
				// in the source; with starting quality 2 and source .../music32/a.mp3 it tries
				// .../music64/a.mp3 and then the source itself, and a starting quality above 3
				// skips the cache.
				while (musicQuality >= startQuality) {
					// Stops at the first quality level that opened a file.
					if (fis != null) {
						break;
					}
					if (fileCacheManager != null) {
						switch (musicQuality) {
							case 1:
								folderIndex = source.indexOf("/music16/");
								if (folderIndex != -1)
									fis = fileCacheManager.openCachedFile(source);
								else
									fis = fileCacheManager.openCachedFile(source.replaceFirst("/music\\d\\d/", "/music16/"));
								break;
							case 2:
								folderIndex = source.indexOf("/music32/");
								if (folderIndex != -1)
									fis = fileCacheManager.openCachedFile(source);
								else
									fis = fileCacheManager.openCachedFile(source.replaceFirst("/music\\d\\d/", "/music32/"));
								break;
							default:
								folderIndex = source.indexOf("/music64/");
								if (folderIndex != -1)
									fis = fileCacheManager.openCachedFile(source);
								else
									fis = fileCacheManager.openCachedFile(source.replaceFirst("/music\\d\\d/", "/music64/"));
						}
					}
					musicQuality--;
				}
			}

			if (fis != null) {
				// The player reads from the cached file's descriptor, so the track counts as fully
				// buffered.
				mediaPlayer.setDataSource(fis.getFD());
				PlaybackController.instance.setBufferingPercent(100);
				return false;
			} else if (source.startsWith("/")) { // or access it as a content provider
				try {
					// Absolute sources are resolved through FilePathResolver; the stream is closed
					// once the player has its descriptor.
					File audioFile = new File(FilePathResolver.resolvePath(getApplicationContext(), source));
					fis = new FileInputStream(audioFile);
					mediaPlayer.setDataSource(fis.getFD());
					PlaybackController.instance.setBufferingPercent(100);
				} catch (FileNotFoundException e) {
					// A missing local file fails like any other unreadable source.
					throw e;
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
				return true;
			} else { // try as URL
				// Remote URLs go to MediaPlayer directly, which streams and buffers them itself.
				mediaPlayer.setDataSource(source);
			}
			return true;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	private void playTrack(Song song) {
		// A null song shows a message and force-stops the service.
		if (song == null) {
			Toast.makeText(
					this,
					this.getResources().getString(
							StringIds.trackUnavailable), Toast.LENGTH_LONG)
					.show();
			stop(true);
		} else if (!preparing) {
			PlaybackController controller = PlaybackController.instance;
			// Songs without a local copy count against the listening quota for non-subscribers;
			// when it is used up a broadcast is sent and playback stops.
			if (TextUtils.isEmpty(song.getLocalPath())) {
				if (!SubscriptionManager.instance.isSubscribed()
						&& SubscriptionManager.instance.isQuotaExhausted()) {
					Intent intent = new Intent("com.lorrilio.subscription.under.quota");
					getApplicationContext().sendBroadcast(intent);
					stop(true);
					return;
				}
			}
			boolean offlineMode = SubscriptionManager.isOfflineMode();
			// Outside offline mode a connection is required, even for songs with a local copy.
			if (!offlineMode && !NetworkUtils.isConnected(getApplicationContext())) {
				controller.notifyNoNetwork();
				stop(true);
				return;
			}

			String url = null;
			// Offline mode prefers the local file; a song without one falls back to its stream
			// URL.
			if (offlineMode) {
				url = song.getLocalPath();
			}
			if (TextUtils.isEmpty(url)) {
				url = song.getStreamUrl();
			}
			if (!TextUtils.isEmpty(url) && song.isPlayable()) {
				// Foreground status and the Wifi lock are taken again further down for the new
				// track.
				releaseResources(false); // release everything except MediaPlayer
				try {
					// The controller hears about the outgoing track before the new one is marked
					// as loading.
					controller.onTrackEnding();
					controller.setLoadingTrack(song);
					controller.notifyQueueChanged();

					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						// make sure the CPU won't go to sleep while we are
						// playing
						mediaPlayer.setWakeMode(getApplicationContext(),
								PowerManager.PARTIAL_WAKE_LOCK);
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
					} else {
						// An existing player is reset to idle so a new data source can be set, and
						// the position thread is told to stop.
						mediaPlayer.reset();
						stopRequested = true;
					}
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					// Only http, https and absolute-path sources go through setSource, whose
					// result then replaces the flag: false for a cached copy, true otherwise.
					streaming = url.startsWith("http:") || url.startsWith("https:") || url.startsWith("/");

					if (streaming) {
						// stream is remote or some internal audio file
						streaming = setSource(url);
					}
					song.setStreaming(streaming);
					// Playback starts later in onPrepared, not here.
					prepare(); // prepare async to not block main thread
					controller.setCurrentTrack(song);
					if (streaming) {
						wifiLock.acquire();
					} else if (wifiLock.isHeld()) {
						wifiLock.release();
					}
					trackTitle = song.getTitle();
					artistName = song.getArtist();
					// Preparing is kept locally; the controller is updated only in onPrepared.
					setState(PlayState.Preparing);
					if (nowPlayingLabel == null) {
						nowPlayingLabel = this
								.getResources()
								.getString(
										StringIds.nowPlaying);
					}
					startForegroundNotification(trackTitle + " " + nowPlayingLabel);
					MediaButtonRegistrar.register(audioManager, mediaButtonComponent);
					// The session and its media-button PendingIntent are built once and registered
					// with the AudioManager; later tracks only update its state and metadata.
					if (mediaSession == null) {
						// media button events are delivered as a broadcast to the receiver
						Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
						mediaIntent.setComponent(mediaButtonComponent);
						PendingIntent pi = PendingIntent.getBroadcast(this, 0, mediaIntent, 0);
						mediaSession = new MediaSessionWrapper(pi);
						RemoteControlRegistrar.register(audioManager, mediaSession);
					}
					mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
					mediaSession.enableTransportControls();
					MetadataBuilder builder = mediaSession.editMetadata(true);
					builder.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
							.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbumName())
							.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
							.putDuration(song.getDuration());
					// Artwork is set only from Ice Cream Sandwich on, using the default bitmap;
					// the song's image URL is handed to urlPreloader below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Bitmap art = loadDefaultBitmap();
						if (art != null) {
							builder.putBitmap(art);
						}
					}
					builder.apply();
					
					if (!TextUtils.isEmpty(song.getImageUrl())) {
						// A loader still running for the previous track is cancelled before the
						// new one starts.
						if (urlPreloader != null) {
							urlPreloader.cancelLoading();
						}
						urlPreloader = new UrlPreloader(this);
						urlPreloader.startLoading(new String[] { song.getImageUrl() });
					}
				} catch (IOException ex) {
					// An IOException can only come from setSource, before prepare, so the track
					// never starts; it is only logged.
					Log.e(TAG, "IOException", ex);
				} catch (IllegalArgumentException ex) {
					Log.e(TAG, "IllegalArgumentException", ex);
				}
			} else {
				// Songs without a usable URL or marked unplayable are reported to the controller
				// instead of played.
				Log.e(TAG, "track has no audio url " + TextUtils.isEmpty(url) + " " + song.isPlayable());
				controller.onTrackUnavailable(song);
			}
		}

	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// The controller decides what follows the finished track.
		PlaybackController.instance.onTrackCompleted();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Clears the prepare guard so playTrack accepts requests again, then publishes Playing and
		// starts output through updatePlayback, which respects focus.
		preparing = false;
		setState(PlayState.Playing);
		updatePlayback();
		PlaybackController.instance.onTrackPrepared();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only changed percentages reach the controller, so repeated reports of the same value are
		// not sent again.
		if (lastBufferPercent != percent) {
			lastBufferPercent = percent;
			PlaybackController.instance.setBufferingPercent(percent);
		}
		if (percent >= 100) {
			// At 100% the listener is detached; updatePlayback attaches it again when playback
			// starts.
			mediaPlayer.setOnBufferingUpdateListener(null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; commands arrive as intents to onStartCommand.
		return null;
	}

	/**
	 * Builds a custom-layout notification with the artwork, or a placeholder when it is null, and
	 * posts it under notificationId, replacing the one startForegroundNotification showed.
	 */
	final void showNotification(Bitmap artwork) {
		notification = new Notification();

		notification.tickerText = trackTitle;
		notification.icon = DrawableIds.notificationIcon;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				LayoutIds.playerNotification);

		if (artwork == null) {
			contentView.setImageViewResource(
					ViewIds.notificationArtwork, DrawableIds.notificationArtworkPlaceholder);

		} else {
			contentView.setImageViewBitmap(
					ViewIds.notificationArtwork, artwork);
		}

		contentView.setTextViewText(
				ViewIds.notificationTitle, trackTitle);

		contentView.setTextViewText(
				ViewIds.notificationArtist, artistName);

		notification.contentView = contentView;

		Intent notificationIntent = new Intent(getApplicationContext(),
				getNotificationTarget());

		// Tapping the notification opens the subclass's target activity.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		notification.contentIntent = contentIntent;

		notification.flags = Notification.FLAG_ONGOING_EVENT;

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Builds the ongoing notification with title and artist and makes the service foreground under
	 * notificationId; each call replaces the previous notification.
	 */
	private void startForegroundNotification(String ticker) {
		Intent notificationIntent = new Intent(getApplicationContext(),
				getNotificationTarget());
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new Notification();

		notification.tickerText = ticker;
		notification.icon = DrawableIds.notificationIcon;

		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(notification.icon)
				.setTicker(ticker).setOngoing(true).setContentTitle(trackTitle)
				.setContentText(artistName).setContentIntent(contentIntent).build();

		startForeground(notificationId, notification);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Cleans up like a stop but keeps the service alive and lets the controller react;
		// returning true tells MediaPlayer the error was handled, so onCompletion is not called.
		releaseResources(true);
		giveUpAudioFocus();
		// Cleared so the next playTrack isn't ignored.
		preparing = false;
		setState(PlayState.Stopped);
		stopRequested = true;
		PlaybackController.instance.onPlaybackError(what, extra);
		return true;
	}

	@Override
	public void onDestroy() {
		// Same cleanup as a stop, for when the system destroys the service during playback.
		setState(PlayState.Stopped);
		stopRequested = true;
		releaseResources(true);
		giveUpAudioFocus();
	}

	private void startPositionUpdates() {
		// Cleared before the thread starts so an earlier stop signal doesn't end the new thread at
		// once.
		stopRequested = false;
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				positionUpdating = true;

				try {
					// Publishes the position about once a second until stopRequested is set or the
					// player is released.
					while (mediaPlayer != null && !stopRequested) {
						// The player is read under the lock releaseResources takes to release it.
						synchronized (BaseMusicService.this) {
							if (mediaPlayer != null) {
								PlaybackController.instance
										.setCurrentPosition(mediaPlayer
												.getCurrentPosition());
							}
						}
						// Sleeps outside the lock so releaseResources is not blocked for the whole
						// second.
						Thread.sleep(1000L);
					}
				} catch (InterruptedException ex) {

				} finally {
					if (BaseMusicService.this != null) {
						positionUpdating = false;
					}
				}
			}
		});

		backgroundThread.start();

	}

	/**
	 * Activity class the notification opens when tapped.
	 */
	protected abstract Class getNotificationTarget();

	/**
	 * Last percentage sent by onBufferingUpdate; -1 means none yet, so the first report is always
	 * sent.
	 */
	private int lastBufferPercent = -1; 
}
