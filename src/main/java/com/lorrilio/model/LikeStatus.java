package com.lorrilio.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.PlaybackController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player screen's model of the playing song: whether it was playing when last refreshed, its
 * details and the user's like or dislike, which is sent to the server.
 */
public class LikeStatus {
    private final Handler handler;
    private final List<SongChangeListener> listeners = new CopyOnWriteArrayList<SongChangeListener>();
    private Song song;
    private SongDetails songDetails;
    private boolean playing;
    private boolean liked;
    private boolean disliked;
    /** The user liked or disliked the song after it came up, so a late server answer keeps his choice. */
    private boolean changedByUser;

    public LikeStatus(Handler handler) {
        this.handler = handler;
    }

    public void addListener(SongChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SongChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (SongChangeListener listener : listeners) {
            listener.onLikeStatusChanged(this);
        }
    }

    /**
     * Whether the player was playing at the last refresh.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Takes the playing song and state from the controller; another song starts with no like.
     */
    public void refresh() {
        PlaybackController controller = PlaybackController.instance;
        playing = controller.isPlaying();
        Song current = controller.getCurrentTrack();
        if (current == null || song == null || current.getServerId() != song.getServerId()) {
            liked = false;
            disliked = false;
            changedByUser = false;
        }
        song = current;
        notifyListeners();
    }

    public SongDetails getSongDetails() {
        return songDetails;
    }

    public void setSongDetails(SongDetails details) {
        songDetails = details;
        if (details != null && details.getSong() != null && !changedByUser) {
            song = details.getSong();
            liked = details.getLikeStatus() > 0;
            disliked = details.getLikeStatus() < 0;
        }
        notifyListeners();
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public void setLiked(Context context, boolean liked) {
        this.liked = liked;
        changedByUser = true;
        if (liked) {
            disliked = false;
        }
        sendLikeStatus(liked ? 1 : 0);
    }

    public void setDisliked(Context context, boolean disliked) {
        this.disliked = disliked;
        changedByUser = true;
        if (disliked) {
            liked = false;
        }
        sendLikeStatus(disliked ? -1 : 0);
    }

    private void sendLikeStatus(int value) {
        Song target = song != null ? song : PlaybackController.instance.getActiveSong();
        if (target != null) {
            ArtistNavigator.instance.setLikeStatus(target.getServerId(), value, handler);
        }
        notifyListeners();
    }

    public void logAction(Context context, String action) {
        Song target = song != null ? song : PlaybackController.instance.getActiveSong();
        Log.i("LikeStatus", action + " " + (target != null ? target.getServerId() : -1));
    }
}
