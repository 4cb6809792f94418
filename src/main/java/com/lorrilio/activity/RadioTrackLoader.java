/*
 * Fetches one song on a background thread and gives the result to the player model on the main
 * thread. load and cancelLoad wrap execute and cancel, and as an AsyncTask each instance can run
 * only once.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.lorrilio.AuthManager;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Song;
import com.lorrilio.model.SongDetails;

/**
 * Loads the playing song's details from the server (the song now and the user's like status) and
 * hands them to the player screen's model.
 */
class RadioTrackLoader extends AsyncTask<Song, Void, SongDetails> {
    private final PlayerActivity activity;

    RadioTrackLoader(PlayerActivity activity) {
        this.activity = activity;
    }

    void load(Song[] songs) {
        execute(songs);
    }

    void cancelLoad() {
        // With cancel(true) the background thread may be interrupted, and onPostExecute does not
        // run afterwards.
        cancel(true);
    }

    @Override
    protected SongDetails doInBackground(Song... songs) {
        String token = AuthManager.instance.getUserToken();
        // For example, a song with server id 42 and token "abc" requests "song/42?token=abc"; with
        // no token the request is just "song/42".
        ApiResponse<JsonObject> response = ApiClient.get("song/" + songs[0].getServerId()
                + (token != null ? "?token=" + token : ""), JsonObject.class);
        if (response.getStatusCode() != 200 || response.getData() == null) {
            return null;
        }
        JsonObject json = response.getData();
        Song song = ApiClient.getGson().fromJson(json, Song.class);
        // The same JSON is parsed into a Song, and likeStatus is read from it separately; when the
        // field is absent the status is 0.
        return new SongDetails(song, json.has("likeStatus") ? json.get("likeStatus").getAsInt() : 0);
    }

    @Override
    protected void onPostExecute(SongDetails details) {
        // A failed fetch or a missing player model drops the result.
        if (details != null && activity.playerModel != null) {
            activity.playerModel.setSongDetails(details);
        }
    }
}
