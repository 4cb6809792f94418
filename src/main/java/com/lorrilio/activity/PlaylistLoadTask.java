package com.lorrilio.activity;

import com.lorrilio.AuthManager;
import com.lorrilio.android.task.BackgroundTask;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.UserInfo;
import com.lorrilio.model.store.PlaylistStore;

/**
 * Loads the playlist of a playlist page: the downloaded copy, else playlist/{id}?user_id= from the server (stored; the
 * stored copy is kept when the fetch fails). The page gets the result on the main thread.
 */
final class PlaylistLoadTask extends BackgroundTask<Boolean, Void, EntityPair> {

    private final AlbumOrPlaylistActivity activity;

    PlaylistLoadTask(AlbumOrPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected EntityPair doInBackground(Boolean... forceReload) {
        Playlist playlist = activity.playlist;
        if (!activity.downloadedOnly) {
            Playlist fetched = PlaylistStore.instance.fetchPlaylist(activity.getServerId(),
                AuthManager.instance.getUserToken(), activity.handler);
            if (fetched != null) {
                playlist = fetched;
            }
        }
        return playlist == null ? null : new EntityPair<Playlist, UserInfo>(playlist, null);
    }

    @Override
    protected void onPostExecute(EntityPair result) {
        if (!activity.isFinishing()) {
            activity.applyEntity(result);
        }
    }
}
