package com.lorrilio.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrilio.AuthManager;
import com.lorrilio.data.SongRepository;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Song;

import java.util.HashMap;
import java.util.Map;

/**
 * The song actions of the lists and the player: play, share, like, favourite and add to a
 * playlist. Server writes run on a worker thread and report their HTTP status to the given
 * handler (when there is one) as the message's what.
 */
public final class ArtistNavigator {

    public static final ArtistNavigator instance = new ArtistNavigator();

    public static final int REQUEST_LOGIN = 9999;
    public static final int REQUEST_PLAYLIST_SELECT = 10005;

    private ArtistNavigator() {
    }

    /**
     * Plays the stored song with this id and opens the player.
     */
    public static void playSong(Activity activity, long trackId) {
        Song song = SongRepository.instance.findById(trackId);
        if (song != null) {
            PlaybackController.instance.playSong(song, "song", song.getTitle(), song.getId());
            Navigator.openCurrentPlayingSong(activity);
        }
    }

    /**
     * Shares the song's page link through the apps that send text.
     */
    public static void shareSong(Activity activity, Song song) {
        if (song == null || TextUtils.isEmpty(song.getUrlPath())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.musicstream.example" + song.getUrlPath());
        activity.startActivity(Intent.createChooser(intent, song.getTitle()));
    }

    public void setLikeStatus(long songServerId, int likeStatus, Handler handler) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", String.valueOf(AuthManager.instance.getUserServerId()));
        form.put("status", String.valueOf(likeStatus));
        send("song/" + songServerId + "/like", form, handler);
    }

    public void setFavoriteStatus(long songServerId, boolean favorite, Handler handler) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", String.valueOf(AuthManager.instance.getUserServerId()));
        form.put("favorite", favorite ? "1" : "0");
        send("song/" + songServerId + "/favorite", form, handler);
    }

    public void addTracksToPlaylist(long playlistServerId, long[] trackServerIds) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", String.valueOf(AuthManager.instance.getUserServerId()));
        StringBuilder ids = new StringBuilder();
        for (long id : trackServerIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        form.put("track_ids", ids.toString());
        send("playlist/" + playlistServerId + "/tracks", form, null);
    }

    /**
     * A logged-in user likes at once (with a toast when followup is set); anyone else logs in
     * first and the like is replayed from the login result.
     */
    public void likeSong(Activity activity, Song song, int likeStatus, boolean followup, Handler handler) {
        if (AuthManager.instance.isLoggedIn()) {
            setLikeStatus(song.getServerId(), likeStatus, handler);
            if (followup && likeStatus == 1) {
                Toast.makeText(activity, "Liked the song", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = Navigator.intentFor(activity, "LoginActivity");
            intent.putExtra("lorrilioAction", "like");
            intent.putExtra("entityType", "song");
            intent.putExtra("id", song.getServerId());
            intent.putExtra("intValue", likeStatus);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Lets the user pick one of their playlists; the result (request 10005) adds the songs.
     */
    public void addToPlaylist(Activity activity, long[] trackServerIds) {
        Intent intent = Navigator.intentFor(activity, "PlaylistSelectActivity");
        intent.putExtra("lorrilioAction", "addToExistingPlaylist");
        intent.putExtra("serverIds", trackServerIds);
        activity.startActivityForResult(intent, REQUEST_PLAYLIST_SELECT);
    }

    public void addToNewPlaylist(Activity activity, long trackServerId) {
        Intent intent = Navigator.intentFor(activity, "PlaylistCreateActivity");
        intent.putExtra("serverIds", new long[] {trackServerId});
        activity.startActivity(intent);
    }

    private static void send(final String path, final Map<String, String> form, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = ApiClient.post(path, form, null).getStatusCode();
                if (handler != null) {
                    handler.sendEmptyMessage(status);
                }
            }
        }).start();
    }
}
