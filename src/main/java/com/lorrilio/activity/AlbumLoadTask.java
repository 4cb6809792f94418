package com.lorrilio.activity;

import com.lorrilio.android.task.BackgroundTask;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Album;
import com.lorrilio.model.UserInfo;

/**
 * Loads the album of an album page: the downloaded copy, the stored one unless a reload is asked
 * for, else album/{id} from the server. The page gets the result on the main thread.
 */
final class AlbumLoadTask extends BackgroundTask<Boolean, Void, EntityPair> {

    /** The album/{id} answer. */
    static final class Answer {
        Album album;
        UserInfo user;
    }

    private final AlbumOrPlaylistActivity activity;

    AlbumLoadTask(AlbumOrPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected EntityPair doInBackground(Boolean... forceReload) {
        if (activity.downloadedOnly || (!forceReload[0] && activity.album != null)) {
            return activity.album == null ? null : new EntityPair<Album, UserInfo>(activity.album, null);
        }
        ApiResponse<Answer> response = ApiClient.get("album/" + activity.getServerId(), Answer.class);
        if (response.getStatusCode() != 200 || response.getData() == null) {
            return null;
        }
        return new EntityPair<Album, UserInfo>(response.getData().album, response.getData().user);
    }

    @Override
    protected void onPostExecute(EntityPair result) {
        if (!activity.isFinishing()) {
            activity.applyEntity(result);
        }
    }
}
