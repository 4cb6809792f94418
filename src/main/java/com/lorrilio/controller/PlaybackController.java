/*
 * Holds the one player model for the process: the queue position, the radio station and its songs,
 * shuffle, repeat, and what the music service last reported. Commands go to DMusicService as
 * com.lorrilio.free.app.action.* intents. The service calls back into the set, notify and on
 * methods, which update fields and publish PlayerEvents to the playback listeners. attach restores
 * the saved queue and settings once, and queue moves are saved through QueueRepository so a later
 * attach sees them. Radio songs are fetched on a worker thread, so listeners can be called off the
 * main thread.
 */
package com.lorrilio.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.data.QueueRepository;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.data.SongRepository;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.model.PlayerQueue;
import com.lorrilio.model.RadioStation;
import com.lorrilio.model.Song;
import com.lorrilio.net.RadioStationClient;
import com.lorrilio.service.DMusicService;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide player model: the queue, radio, shuffle and repeat. It drives the music service
 * with com.lorrilio.free.app.action.* intents, the service reports back through the set and on
 * methods, and every change goes out to the listeners as a PlayerEvent.
 */
public class PlaybackController {
    public static final PlaybackController instance = new PlaybackController();

    /**
     * Copy-on-write lists let publish iterate while a listener adds or removes itself during a
     * callback, and while the radio thread publishes at the same time.
     */
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();
    private final List<PlaybackStateListener> stateListeners = new CopyOnWriteArrayList<PlaybackStateListener>();
    private final List<SongShareListener> shareListeners = new CopyOnWriteArrayList<SongShareListener>();
    private final Random random = new Random();

    private PlaybackState playbackState = PlaybackState.Stopped;
    private Song currentTrack;
    /**
     * Set by setLoadingTrack and cleared by onTrackPrepared, onTrackUnavailable or
     * onPlaybackError; while it is set, isLoading is true.
     */
    private Song loadingTrack;
    private int duration;
    private int bufferingPercent;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.RepeatOff;
    /**
     * Set by the first attach, so later calls do nothing.
     */
    private boolean attached;

    private boolean radioOn;
    /**
     * -1 until a station is saved or chosen; prepareRadio treats any value of zero or below as no
     * station.
     */
    private long radioStationId = -1;
    /**
     * Set when radio is turned on with play. The station loader clears it as it starts the first
     * song, so that song starts once.
     */
    private boolean playRadioWhenLoaded;
    private final List<Song> radioSongs = new ArrayList<Song>();
    /**
     * Index into radioSongs; it is read and written under the radioSongs lock together with the
     * list.
     */
    private int radioPosition;

    private static Context getContext() {
        return BaseLorrilioApplication.getInstance();
    }

    private void sendCommand(String action, Intent extras) {
        Context context = getContext();
        Intent intent = new Intent("com.lorrilio.free.app.action." + action);
        // The explicit class sends the action to DMusicService only. startService creates the
        // service when it is not running, and each command arrives in its onStartCommand.
        intent.setClass(context, DMusicService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    private void publish(PlayerEvent event) {
        for (PlaybackListener listener : listeners) {
            listener.onPlayerEvent(this, event);
        }
    }

    // ---- listeners

    public void addPlaybackListener(PlaybackListener listener) {
        // Duplicates are ignored, so each playback listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void addStateListener(PlaybackStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(PlaybackStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addSongShareListener(SongShareListener listener) {
        shareListeners.add(listener);
    }

    /**
     * Restores, once per process, the queue and the radio, shuffle and repeat settings that the
     * player screen stored.
     */
    public synchronized void attach() {
        if (attached) {
            return;
        }
        attached = true;
        SharedPreferences preferences = PreferenceStore.getPreferences(getContext());
        shuffle = preferences.getBoolean("isShuffleOn", false);
        // The stored repeat mode must be a RepeatMode constant name; valueOf throws for any other
        // string.
        repeatMode = RepeatMode.valueOf(preferences.getString("repeatMode", RepeatMode.RepeatOff.name()));
        radioStationId = preferences.getLong("radioStationId", -1);
        // The saved queue is loaded only into an empty queue, so a queue already built in this
        // process is kept.
        if (PlayerQueue.size() == 0) {
            List<Song> songs = TrackListRepository.INSTANCE.getSongs(QueueRepository.INSTANCE.getCurrentQueue());
            // A restored queue has no source type or name, and id 0.
            PlayerQueue.INSTANCE.replaceSongs(songs, null, null, 0L);
            PlayerQueue.setPosition(QueueRepository.INSTANCE.getCurrentPosition());
        }
    }

    // ---- commands

    public void playSongs(List<Song> songs, String type, String name, long id) {
        if (songs == null || songs.isEmpty()) {
            // An empty or null list is ignored, and whatever is playing goes on.
            return;
        }
        // Radio must be off first, because playCurrent picks the queue command only when radioOn
        // is false.
        setRadioMode(false);
        PlayerQueue.INSTANCE.replaceSongs(songs, type, name, id);
        QueueRepository.INSTANCE.saveQueue(PlayerQueue.getSongs(), 0);
        // Cleared so that getCurrentTrack falls back to the song at the new queue position until
        // the service reports the track it loads.
        currentTrack = null;
        playCurrent();
        publish(PlayerEvent.All);
    }

    public void appendSongs(List<Song> songs, String type, String name, long id) {
        // With nothing queued, or while the radio plays, appending starts the songs as a new queue
        // instead.
        if (PlayerQueue.size() == 0 || radioOn) {
            playSongs(songs, type, name, id);
            return;
        }
        PlayerQueue.INSTANCE.appendSongs(songs);
        QueueRepository.INSTANCE.saveQueue(PlayerQueue.getSongs(), PlayerQueue.getPosition());
        // The position is unchanged, so only the next button can change.
        publish(PlayerEvent.IsNextButtonEnabled);
    }

    public void playSong(Song song, String type, String name, long id) {
        playSongs(Collections.singletonList(song), type, name, id);
    }

    /**
     * Plays a local track list (its id in the track list store).
     */
    public void playTrackList(long trackListId) {
        playSongs(TrackListRepository.INSTANCE.getSongs(trackListId), "trackList", null, trackListId);
    }

    public void shuffleTrackList(long trackListId) {
        setShuffle(true);
        List<Song> songs = TrackListRepository.INSTANCE.getSongs(trackListId);
        if (songs != null && !songs.isEmpty()) {
            // Shuffles a copy, so the list the repository returned keeps its order. Shuffle is
            // turned on as well, so next also picks random songs.
            songs = new ArrayList<Song>(songs);
            Collections.shuffle(songs, random);
        }
        playSongs(songs, "trackList", null, trackListId);
    }

    public void play() {
        sendCommand("PLAY", null);
    }

    /**
     * Starts the song at the current queue or radio position from its beginning.
     */
    public void playCurrent() {
        sendCommand(radioOn ? "PLAY_CURRENT_RADIO_TRACK" : "PLAY_CURRENT_QUEUE_TRACK", null);
    }

    public void stop() {
        sendCommand("STOP", null);
    }

    public void togglePlayPause() {
        sendCommand("TOGGLE_PLAYBACK", null);
    }

    public void playNext() {
        sendCommand("SKIP", null);
    }

    public void playPrevious() {
        sendCommand("PREVIOUS", null);
    }

    public void seekTo(int position) {
        Intent extras = new Intent();
        extras.putExtra("newPlayPosition", position);
        sendCommand("SEEK_TO", extras);
    }

    // ---- songs

    /**
     * The song at the current radio position in radio mode, else at the current queue position.
     */
    public static Song getCurrentSong() {
        return instance.radioOn ? getCurrentRadioSong() : getCurrentQueueSong();
    }

    public static Song getCurrentQueueSong() {
        return PlayerQueue.getSong(PlayerQueue.getPosition());
    }

    public List<Song> getRadioSongs() {
        synchronized (radioSongs) {
            // Returns a copy taken under the lock, so callers can iterate while the loader thread
            // adds songs.
            return new ArrayList<Song>(radioSongs);
        }
    }

    public static Song getCurrentRadioSong() {
        synchronized (instance.radioSongs) {
            List<Song> songs = instance.radioSongs;
            // Null when the position is past the end, for example while a station's songs are
            // still loading and the list is empty.
            return instance.radioPosition < songs.size() ? songs.get(instance.radioPosition) : null;
        }
    }

    /**
     * The track the service has loaded, or the song at the current position when it has none.
     */
    public Song getCurrentTrack() {
        Song track = currentTrack;
        return track != null ? track : getCurrentSong();
    }

    /**
     * The track being loaded, else the current track.
     */
    public Song getActiveSong() {
        Song loading = loadingTrack;
        return loading != null ? loading : getCurrentTrack();
    }

    public boolean hasCurrentTrack() {
        return getCurrentTrack() != null;
    }

    public boolean hasActivePlayback() {
        // True while the reported state is not Stopped, or while a track is still loading.
        return playbackState != PlaybackState.Stopped || loadingTrack != null;
    }

    public static int getQueueSize() {
        return PlayerQueue.size();
    }

    public boolean hasNextSong() {
        if (radioOn) {
            // Radio wraps around, so any loaded radio song means there is a next one.
            return !radioSongs.isEmpty();
        }
        int size = PlayerQueue.size();
        // Example: 3 songs at position 2 have a next song only with shuffle or repeat list. A
        // single song never has a next one, and repeat song does not count.
        return PlayerQueue.getPosition() < size - 1
                || (size > 1 && (shuffle || repeatMode == RepeatMode.RepeatList));
    }

    /**
     * Moves to the next song and returns it: the next radio song in radio mode; in the queue a
     * random other song when shuffling, the first song after the last with repeat list, else null
     * at the end.
     */
    public synchronized Song getNextSong() {
        if (radioOn) {
            synchronized (radioSongs) {
                if (radioSongs.isEmpty()) {
                    return null;
                }
                // Wraps around: with 3 radio songs, position 2 moves to 0.
                radioPosition = (radioPosition + 1) % radioSongs.size();
            }
            return getCurrentRadioSong();
        }
        int size = PlayerQueue.size();
        int position = PlayerQueue.getPosition();
        int next;
        if (shuffle && size > 1) {
            // Picks evenly among the other songs. With size 4 at position 1 it draws 0 to 2, and
            // draws of 1 or more shift up by one to 2 and 3, so position 1 is never picked.
            next = random.nextInt(size - 1);
            if (next >= position) {
                next++;
            }
        } else if (position < size - 1) {
            next = position + 1;
        } else if (repeatMode == RepeatMode.RepeatList && size > 0) {
            next = 0;
        } else {
            // With an empty queue every test fails and the result is null.
            return null;
        }
        PlayerQueue.setPosition(next);
        // The move is saved so that attach restores this position. The method only moves the
        // position and starts no playback.
        QueueRepository.INSTANCE.savePosition(next);
        return PlayerQueue.getSong(next);
    }

    /**
     * Moves back one song in the queue (to the last with repeat list); null in radio mode or at the
     * start.
     */
    public synchronized Song getPreviousSong() {
        if (radioOn) {
            return null;
        }
        int position = PlayerQueue.getPosition();
        int previous;
        if (position > 0) {
            previous = position - 1;
        } else if (repeatMode == RepeatMode.RepeatList && PlayerQueue.size() > 0) {
            // From the first song with repeat list, for example position 0 of 5, it wraps to 4.
            previous = PlayerQueue.size() - 1;
        } else {
            return null;
        }
        PlayerQueue.setPosition(previous);
        QueueRepository.INSTANCE.savePosition(previous);
        return PlayerQueue.getSong(previous);
    }

    // ---- state

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isLoading() {
        return loadingTrack != null;
    }

    public PlayState getPlayState() {
        // Maps by constant name, so every PlaybackState name must also be a PlayState name
        // (Stopped, Preparing, Playing, Paused); valueOf throws otherwise.
        return PlayState.valueOf(playbackState.name());
    }

    public int getDuration() {
        return duration;
    }

    public int getBufferingPercentage() {
        return bufferingPercent;
    }

    public boolean isPrevEnabled() {
        return !radioOn && PlayerQueue.size() > 0;
    }

    public boolean isPlayPauseEnabled() {
        return hasCurrentTrack();
    }

    public boolean isNextEnabled() {
        return hasNextSong();
    }

    public boolean isShuffleOn() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        // Both events go out because hasNextSong depends on shuffle.
        publish(PlayerEvent.IsShuffleOn);
        publish(PlayerEvent.IsNextButtonEnabled);
    }

    public boolean isShuffleEnabled() {
        return !radioOn;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        publish(PlayerEvent.RepeatMode);
        publish(PlayerEvent.IsNextButtonEnabled);
    }

    /**
     * Off, then song, then list, then off again.
     */
    public static RepeatMode nextRepeatMode(RepeatMode mode) {
        RepeatMode[] modes = RepeatMode.values();
        // Relies on RepeatMode's declaration order, and the last constant wraps to the first. With
        // three modes, ordinal 2 gives (2 + 1) % 3 = 0.
        return modes[(mode.ordinal() + 1) % modes.length];
    }

    public boolean isRepeatEnabled() {
        return !radioOn;
    }

    // ---- radio

    public boolean isRadioMode() {
        return radioOn;
    }

    public long getRadioStationId() {
        return radioStationId;
    }

    public RadioStation getCurrentRadioStation() {
        return RadioStationRepository.findStation(radioStationId);
    }

    public void setRadioMode(boolean on) {
        setRadioMode(on, false, true);
    }

    /**
     * @param on         radio on or off
     * @param play       start the station's first song once its songs are loaded
     * @param notify     tell the listeners now
     */
    public void setRadioMode(boolean on, boolean play, boolean notify) {
        // Listeners hear about it when radio actually flipped or when notify is set; the
        // one-argument overload always notifies.
        boolean changed = radioOn != on;
        radioOn = on;
        playRadioWhenLoaded = on && play;
        // Turning radio off drops the loaded station songs and resets the position. Turning it on
        // keeps them until setRadioStation clears them.
        if (!on) {
            synchronized (radioSongs) {
                radioSongs.clear();
                radioPosition = 0;
            }
        }
        if (changed || notify) {
            for (PlaybackListener listener : listeners) {
                listener.onRadioStateChanged(on);
            }
            publish(PlayerEvent.IsRadioOn);
            publish(PlayerEvent.All);
        }
    }

    /**
     * Picks the station the radio button plays: the one last played, else the first stored one.
     */
    public void prepareRadio() {
        // A station id of zero or below, or one no longer stored, gives way to the first stored
        // station.
        if (radioStationId <= 0 || RadioStationRepository.findStation(radioStationId) == null) {
            radioStationId = RadioStationRepository.INSTANCE.getFirstStationId();
        }
    }

    /**
     * Turns radio on with the prepared station and plays it once its songs are loaded.
     */
    public void startRadio(boolean play) {
        // Stops the current track before radio takes over. The play flag is set before tuning, so
        // the loader thread sees it.
        stop();
        setRadioMode(true, play, true);
        setRadioStation(radioStationId);
    }

    /**
     * Tunes to a station: its songs are fetched from the server on a thread, then, when radio was
     * turned on to play, the first one starts.
     */
    public void setRadioStation(final long stationId) {
        radioStationId = stationId;
        // Cleared along with the old songs, so nothing reports the previous station's track while
        // the new one loads.
        currentTrack = null;
        synchronized (radioSongs) {
            radioSongs.clear();
            radioPosition = 0;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These events, and the ones below, are published on this worker thread.
                publish(PlayerEvent.StartedRetrievingTrackUrl);
                List<Song> songs = RadioStationClient.getSongs(stationId);
                publish(PlayerEvent.EndedRetrievingTrackUrl);
                // If another station was tuned or radio was turned off during the fetch, this
                // result is dropped, so it cannot mix with the newer station's songs.
                if (stationId != radioStationId || !radioOn) {
                    return;
                }
                if (songs == null || songs.isEmpty()) {
                    // A null or empty song list is reported as a NetworkNotConnected event.
                    notifyNoNetwork();
                    return;
                }
                // Saved to the song repository before they appear as radio songs.
                SongRepository.instance.saveAll(songs);
                synchronized (radioSongs) {
                    radioSongs.addAll(songs);
                }
                publish(PlayerEvent.All);
                if (playRadioWhenLoaded) {
                    // Cleared before the command, so the station's first song is started only
                    // once.
                    playRadioWhenLoaded = false;
                    sendCommand("PLAY_CURRENT_RADIO_TRACK", null);
                }
            }
        }).start();
    }

    // ---- reports from the music service

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
        publish(PlayerEvent.IsPlayingState);
    }

    public void setCurrentTrack(Song song) {
        currentTrack = song;
        publish(PlayerEvent.Track);
        publish(PlayerEvent.IsPlayPauseButtonEnabled);
    }

    public void notifyQueueChanged() {
        publish(PlayerEvent.IsPrevButtonEnabled);
        publish(PlayerEvent.IsNextButtonEnabled);
    }

    public boolean isGoingOffline() {
        return SubscriptionManager.isOfflineMode();
    }

    public void notifyPageChange(boolean changed) {
        publish(PlayerEvent.All);
    }

    public void setMediaPlayerDuration(int duration) {
        this.duration = duration;
        publish(PlayerEvent.Duration);
    }

    public void setBufferingPercent(int percent) {
        bufferingPercent = percent;
        publish(PlayerEvent.BufferingCompletePercentage);
    }

    public void notifyNoNetwork() {
        publish(PlayerEvent.NetworkNotConnected);
    }

    /**
     * The service leaves the current track for another one.
     */
    public void onTrackEnding() {
        // Resets duration and buffering without publishing; the next setMediaPlayerDuration and
        // setBufferingPercent calls publish the new values.
        duration = 0;
        bufferingPercent = 0;
    }

    public void setLoadingTrack(Song song) {
        loadingTrack = song;
        publish(PlayerEvent.StartedLoadingTrack);
        publish(PlayerEvent.TrackDetails);
    }

    public void onTrackUnavailable(Song song) {
        loadingTrack = null;
        publish(PlayerEvent.EndedLoadingTrack);
    }

    /**
     * The track played to its end: the same song again with repeat song, else the next one, else
     * stop.
     */
    public void onTrackCompleted() {
        // Repeat song restarts the track only outside radio. Radio moves on while it has songs,
        // and the end of a queue without repeat stops the service.
        if (!radioOn && repeatMode == RepeatMode.RepeatSong) {
            playCurrent();
        } else if (hasNextSong()) {
            playNext();
        } else {
            sendCommand("STOP", null);
        }
    }

    public void onTrackPrepared() {
        Song song = loadingTrack;
        // The song is read before it is cleared, so the share listeners get the track that just
        // became ready; with no loading track they are not told.
        loadingTrack = null;
        publish(PlayerEvent.EndedLoadingTrack);
        publish(PlayerEvent.Duration);
        if (radioOn) {
            publish(PlayerEvent.EndedLoadingRadioStream);
        }
        if (song != null) {
            for (SongShareListener listener : shareListeners) {
                listener.shareSong(song);
            }
        }
    }

    public void onPlaybackError(int what, int extra) {
        // Clears the loading state so isLoading turns false; IsPlayingState lets listeners read
        // the play state again.
        loadingTrack = null;
        publish(PlayerEvent.EndedLoadingTrack);
        publish(PlayerEvent.IsPlayingState);
    }

    public void setCurrentPosition(int position) {
        // Positions go only to the state listeners, not out as PlayerEvents.
        for (PlaybackStateListener listener : stateListeners) {
            listener.onPositionChanged(position);
        }
    }
}
