package com.lorrilio.cache;

import com.lorrilio.AuthManager;
import com.lorrilio.model.Album;
import com.lorrilio.model.store.AlbumStore;

import java.util.List;

/**
 * Fetches the albums of a cached list again from the server and stores them.
 */
public final class AlbumListLoader {

    public static final AlbumListLoader instance = new AlbumListLoader();

    private AlbumListLoader() {
    }

    public void refresh(List<Album> entries) {
        for (Album entry : entries) {
            AlbumStore.instance.fetchAlbum(entry.getServerId(), AuthManager.instance.getUserToken(), null);
        }
    }
}
