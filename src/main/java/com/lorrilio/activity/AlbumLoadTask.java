package com.lorrilio.activity;

import com.lorrilio.AuthManager;
import com.lorrilio.android.task.BackgroundTask;
import com.lorrilio.model.Album;
import com.lorrilio.model.UserInfo;
import com.lorrilio.model.store.AlbumStore;

/**
 * Loads the album of an album page: the downloaded copy, else album/{id} from the server (stored; the
 * stored copy is kept when the fetch fails). The page gets the result on the main thread.
 */
final class AlbumLoadTask extends BackgroundTask<Boolean, Void, EntityPair> {

    private final AlbumOrPlaylistActivity activity;

    AlbumLoadTask(AlbumOrPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    protected EntityPair doInBackground(Boolean... forceReload) {
        Album album = activity.album;
        if (!activity.downloadedOnly) {
            Album fetched = AlbumStore.instance.fetchAlbum(activity.getServerId(),
                AuthManager.instance.getUserToken(), activity.handler);
            if (fetched != null) {
                album = fetched;
            }
        }
        return album == null ? null : new EntityPair<Album, UserInfo>(album, null);
    }

    @Override
    protected void onPostExecute(EntityPair result) {
        if (!activity.isFinishing()) {
            activity.applyEntity(result);
        }
    }
}
