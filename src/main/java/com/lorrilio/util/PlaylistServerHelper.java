package com.lorrilio.util;

import com.lorrilio.j.ApiClient;

/**
 * The user's playlists on the server (/v2/ playlist/{id}), each call on a worker thread.
 */
public final class PlaylistServerHelper {

    private PlaylistServerHelper() {
    }

    public static void deletePlaylist(final long serverId, final long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.delete("playlist/" + serverId + "?user_id=" + userId, null);
            }
        }).start();
    }
}
