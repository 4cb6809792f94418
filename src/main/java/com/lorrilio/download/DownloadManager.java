package com.lorrilio.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.data.SongRepository;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.DownloadStatus;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.Song;
import com.lorrilio.model.UserSession;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.subscription.SubscriptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads of songs for offline play, a subscriber's feature. The queue is kept in the local store
 * as the track list "downloadQueue"; each song is fetched over HTTP into the app's files directory,
 * its local path is set on the track row, and every step is broadcast as
 * com.lorrilio.subscription.download.* with the song's id.
 */
public class DownloadManager {
    public static final DownloadManager INSTANCE = new DownloadManager();

    static final String QUEUE_KEY = "downloadQueue";
    /** Downloads wait while less storage than this (10 MB) is free. */
    static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private volatile long downloadingId = -1;

    private static Context context() {
        return BaseLorrilioApplication.getInstance();
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(context()).getWritableDatabase();
    }

    private static void broadcast(String what, long id) {
        context().sendBroadcast(new Intent("com.lorrilio.subscription.download." + what).putExtra("id", id));
    }

    // ---- the queue in the local store

    private synchronized long queueListId() {
        Cursor cursor = db().query("album", new String[]{"_id"}, "listKey = ?", new String[]{QUEUE_KEY},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("entityType", "queue");
        values.put("listKey", QUEUE_KEY);
        values.put("name", QUEUE_KEY);
        return db().insert("album", null, values);
    }

    private List<Long> queuedIds() {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = db().query("trackListEntry", new String[]{"trackId"}, "trackListId = ?",
                new String[]{String.valueOf(queueListId())}, null, null, "trackListIndex, _id");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * The queued songs in queue order.
     */
    public List<Song> getQueuedSongs() {
        return SongRepository.instance.getSongs(toArray(queuedIds()));
    }

    private static long[] toArray(List<Long> ids) {
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    private synchronized boolean addToQueue(long id) {
        if (queuedIds().contains(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("trackListId", queueListId());
        values.put("trackId", id);
        values.put("trackListIndex", System.currentTimeMillis());
        db().insert("trackListEntry", null, values);
        return true;
    }

    private synchronized boolean removeFromQueue(long id) {
        return db().delete("trackListEntry", "trackListId = ? AND trackId = ?",
                new String[]{String.valueOf(queueListId()), String.valueOf(id)}) > 0;
    }

    /**
     * The song stored under this id, fetched from the server and stored when it is not known yet.
     */
    private static Song getSong(long id) {
        Song song = SongRepository.instance.findById(id);
        if (song == null) {
            ApiResponse<Song> response = ApiClient.get("song/" + id, Song.class);
            song = response.getData();
            if (response.getStatusCode() != 200 || song == null) {
                return null;
            }
            SongRepository.instance.save(song);
        }
        return song;
    }

    // ---- enqueue

    /**
     * Queues the songs for download (subscribers only); songs already downloaded or not allowed
     * are skipped.
     */
    public void enqueueTracks(long[] trackIds, long albumId, long playlistId, String source) {
        if (trackIds == null) {
            return;
        }
        for (long id : trackIds) {
            if (!SubscriptionManager.isSubscribed()) {
                broadcast("none", id);
                continue;
            }
            Song song = getSong(id);
            if (song == null || song.getDownloadPermission() != 1 || isDownloaded(song)) {
                broadcast(song != null && isDownloaded(song) ? "complete" : "none", id);
                continue;
            }
            song.setDownloadQueued(true);
            SongRepository.instance.save(song);
            if (addToQueue(song.getId())) {
                broadcast("enqueued", song.getId());
            }
        }
    }

    /**
     * Queues the songs of an album or playlist.
     */
    public void enqueueCollection(long[] trackIds, long albumId, long playlistId, boolean startNow, String source) {
        enqueueTracks(trackIds, albumId, playlistId, source);
    }

    public void enqueueTrackIds(long[] trackIds, boolean replaceQueue) {
        if (replaceQueue) {
            clearQueue();
        }
        enqueueTracks(trackIds, -1, -1, null);
    }

    // ---- download

    /**
     * Downloads the queued songs one after the other until the queue is empty, the thread is
     * interrupted or storage runs low. Nothing is fetched for a user who is not subscribed.
     */
    public void startDownloads() {
        while (SubscriptionManager.isSubscribed() && !Thread.currentThread().isInterrupted()) {
            List<Long> ids = queuedIds();
            if (ids.isEmpty()) {
                break;
            }
            if (context().getFilesDir().getUsableSpace() < MIN_FREE_BYTES) {
                // Too little storage: the queue waits, and the user is told (the notification opens
                // the queue screen with its low-storage dialog).
                BaseLorrilioApplication.getInstance().onInitialized();
                break;
            }
            long id = ids.get(0);
            Song song = SongRepository.instance.findById(id);
            downloadingId = id;
            broadcast("started", id);
            String path = song != null ? fetch(song) : null;
            downloadingId = -1;
            if (!removeFromQueue(id) && path != null) {
                // cancelled while it was fetched
                new File(path).delete();
                continue;
            }
            if (song != null) {
                song.setDownloadQueued(false);
                song.setLocalPath(path);
                SongRepository.instance.save(song);
            }
            broadcast(path != null ? "complete" : "failed", id);
        }
    }

    public void stopDownloads() {
        downloadingId = -1;
    }

    /**
     * Fetches the song's stream into files/downloads; returns the file's path, or null on failure.
     */
    private static String fetch(Song song) {
        String url = song.getStreamUrl();
        if (url == null) {
            return null;
        }
        File dir = new File(context().getFilesDir(), "downloads");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dir, song.getId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isDownloaded(Song song) {
        return song.getLocalPath() != null && new File(song.getLocalPath()).isFile();
    }

    public DownloadStatus getDownloadStatus(long id) {
        if (id == downloadingId) {
            return DownloadStatus.DOWNLOADING;
        }
        return queuedIds().contains(id) ? DownloadStatus.ENQUEUED : null;
    }

    // ---- remove

    /**
     * Takes the songs out of the queue and deletes their files. With no ids, the album's or the
     * playlist's songs are removed.
     */
    public void removeTracks(long[] trackIds, long albumId, long playlistId) {
        if (trackIds == null) {
            if (albumId != -1 || playlistId != -1) {
                removeCollection(albumId != -1 ? albumId : playlistId, albumId != -1);
            }
            return;
        }
        for (long id : trackIds) {
            boolean queued = removeFromQueue(id);
            Song song = SongRepository.instance.findById(id);
            if (song == null) {
                continue;
            }
            boolean downloaded = song.getLocalPath() != null;
            if (downloaded) {
                new File(song.getLocalPath()).delete();
            }
            song.setLocalPath(null);
            song.setDownloadQueued(false);
            saveWithoutPath(song);
            if (downloaded) {
                broadcast("deleted", id);
            } else if (queued) {
                broadcast("canceled", id);
            }
        }
    }

    private static void saveWithoutPath(Song song) {
        ContentValues values = new ContentValues();
        values.putNull("localPath");
        values.put("downloadQueued", 0);
        db().update("track", values, "_id = ?", new String[]{String.valueOf(song.getId())});
    }

    public void removeCollection(long serverId, boolean isAlbum) {
        List<Long> ids = new ArrayList<Long>();
        for (Song song : TrackListRepository.INSTANCE.getSongs(collectionListId(serverId, isAlbum ? "album" : "playlist"))) {
            ids.add(song.getId());
        }
        removeTracks(toArray(ids), -1, -1);
    }

    private static long collectionListId(long serverId, String entityType) {
        Cursor cursor = db().query("album", new String[]{"_id"}, "serverId = ? AND entityType = ?",
                new String[]{String.valueOf(serverId), entityType}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void clearQueue() {
        for (long id : queuedIds()) {
            removeFromQueue(id);
            Song song = SongRepository.instance.findById(id);
            if (song != null && song.getLocalPath() == null) {
                saveWithoutPath(song);
            }
            broadcast("canceled", id);
        }
    }

    public void clearDownloads() {
        Cursor cursor = db().query("track", new String[]{"_id"}, "localPath IS NOT NULL", null, null, null, null);
        List<Long> ids = new ArrayList<Long>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        removeTracks(toArray(ids), -1, -1);
    }

    // ---- sync

    /**
     * Queues again the downloaded songs whose files are gone and the songs marked queued.
     */
    public void resync() {
        Cursor cursor = db().query("track", new String[]{"_id", "localPath"},
                "localPath IS NOT NULL OR downloadQueued = 1", null, null, null, null);
        List<Long> ids = new ArrayList<Long>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).isFile()) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        for (long id : ids) {
            Song song = SongRepository.instance.findById(id);
            song.setLocalPath(null);
            saveWithoutPath(song);
            enqueueTracks(new long[]{id}, -1, -1, "sync");
        }
    }

    /**
     * Brings the stored playlist in line with the server's: its track list becomes the server's,
     * the songs it gained are downloaded when it has downloaded songs, and those it lost are
     * deleted.
     */
    public void syncPlaylist(long playlistId, long userServerId) {
        ApiResponse<SyncedPlaylistData> response = ApiClient.get("playlist/" + playlistId + "?user_id=" + userServerId,
                SyncedPlaylistData.class);
        long listId = collectionListId(playlistId, "playlist");
        if (response.getStatusCode() != 200 || response.getData() == null || listId == -1) {
            return;
        }
        List<Song> local = TrackListRepository.INSTANCE.getSongs(listId);
        boolean downloaded = false;
        for (Song song : local) {
            downloaded |= song.getLocalPath() != null || song.isDownloadQueued();
        }
        List<Long> serverIds = new ArrayList<Long>();
        SQLiteDatabase db = db();
        db.delete("trackListEntry", "trackListId = ?", new String[]{String.valueOf(listId)});
        int index = 0;
        for (Song song : response.getData().songs) {
            SongRepository.instance.save(song);
            serverIds.add(song.getId());
            ContentValues values = new ContentValues();
            values.put("trackListId", listId);
            values.put("trackId", song.getId());
            values.put("trackListIndex", index++);
            db.insert("trackListEntry", null, values);
        }
        List<Long> lost = new ArrayList<Long>();
        for (Song song : local) {
            if (!serverIds.contains(song.getId())) {
                lost.add(song.getId());
            }
        }
        removeTracks(toArray(lost), -1, -1);
        if (downloaded) {
            enqueueTracks(toArray(serverIds), -1, playlistId, "sync");
            startDownloads();
        }
    }

    public void syncPlaylists(ArrayList<Long> playlistIds, long userServerId) {
        if (playlistIds != null) {
            for (long id : playlistIds) {
                syncPlaylist(id, userServerId);
            }
        }
    }

    /**
     * Takes the song's details from the server again; with download, fetches it when it has no
     * file.
     */
    public void syncTrack(long trackId, long userServerId, boolean download) {
        ApiResponse<Song> response = ApiClient.get("song/" + trackId, Song.class);
        if (response.getStatusCode() != 200 || response.getData() == null) {
            return;
        }
        SongRepository.instance.save(response.getData());
        if (download && !isDownloaded(SongRepository.instance.findById(trackId))) {
            enqueueTracks(new long[]{trackId}, -1, -1, "sync");
            startDownloads();
        }
    }

    // ---- playlists the user edits

    /**
     * Creates the playlist with these songs on the server and stores the answer, on a thread.
     */
    public void createPlaylist(final UserSession session, final Playlist playlist, final long[] trackIds) {
        sendPlaylist("playlist", session, playlist, trackIds);
    }

    /**
     * Sends the playlist's new name, description, privacy and songs to the server, stores the
     * answer and brings its downloads in line.
     */
    public void updatePlaylist(final UserSession session, final Playlist playlist, final long[] trackIds) {
        // A playlist that has no server id yet (a renamed copy) is created anew.
        sendPlaylist(playlist.getServerId() > 0 ? "playlist/" + playlist.getServerId() : "playlist", session, playlist,
                trackIds);
    }

    private void sendPlaylist(final String path, final UserSession session, final Playlist playlist, final long[] trackIds) {
        if (session == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("user_id", String.valueOf(session.getId()));
                form.put("token", session.getToken());
                form.put("name", playlist.getName());
                form.put("description", playlist.getDescription());
                form.put("privacy", playlist.getPrivacy());
                if (trackIds != null) {
                    StringBuilder ids = new StringBuilder();
                    for (long id : trackIds) {
                        ids.append(ids.length() > 0 ? "," : "").append(id);
                    }
                    form.put("track_ids", ids.toString());
                }
                ApiResponse<Playlist> response = ApiClient.post(path, form, Playlist.class);
                if (response.getStatusCode() == 200 && response.getData() != null) {
                    PlaylistStore.instance.save(response.getData());
                    syncPlaylist(response.getData().getServerId(), session.getId());
                }
            }
        }).start();
    }

    /**
     * The part of a playlist/{id} answer that a sync reads.
     */
    static class SyncedPlaylistData {
        List<Song> songs = new ArrayList<Song>();
    }
}
