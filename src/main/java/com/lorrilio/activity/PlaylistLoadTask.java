package com.lorrilio.activity;

import com.lorrilio.android.task.BackgroundTask;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.UserInfo;

/**
 * Loads the playlist of a playlist page: the downloaded copy, the stored one unless a reload is
 * asked for, else playlist/{id}?user_id= from the server. The page gets the result on the main
 * thread.
 */
final class PlaylistLoadTask extends BackgroundTask<Boolean, Void, EntityPair> {

    /** The playlist/{id} answer. */
    static final class Answer {
        Playlist playlist;
        UserInfo user;
    }

    private final AlbumOrPlaylistActivity activity;

    PlaylistLoadTask(AlbumOrPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected EntityPair doInBackground(Boolean... forceReload) {
        if (activity.downloadedOnly || (!forceReload[0] && activity.playlist != null)) {
            return activity.playlist == null ? null
                : new EntityPair<Playlist, UserInfo>(activity.playlist, null);
        }
        String path = "playlist/" + activity.getServerId();
        if (activity.getUserServerId() > 0) {
            path += "?user_id=" + activity.getUserServerId();
        }
        ApiResponse<Answer> response = ApiClient.get(path, Answer.class);
        if (response.getStatusCode() != 200 || response.getData() == null) {
            return null;
        }
        return new EntityPair<Playlist, UserInfo>(response.getData().playlist, response.getData().user);
    }

    @Override
    protected void onPostExecute(EntityPair result) {
        if (!activity.isFinishing()) {
            activity.applyEntity(result);
        }
    }
}
