/*
 * Base activity for a single album or playlist screen, chosen by the "entityType" extra. onCreate
 * reads the intent extras and fills in whichever of the local and server ids is missing by looking
 * the entity up through the DAOs. It adds or re-finds a TopSongsFragment, then builds a
 * TimedCache, keyed by buildEntityKey and buildUrlText, and a DownloadQueueAdapter around it, and
 * finally starts an album or playlist load task. onNewIntent clears that state and repeats the
 * same steps on the same loader and controller. A load result reaches applyEntity, which copies
 * the entities, updates the title and hands the result to the controller and to the subclass's
 * bindEntity.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.ListViewIds;
import com.lorrilio.TabLayoutIds;
import com.lorrilio.android.task.BackgroundTask;
import com.lorrilio.ui.DownloadQueueAdapter;
import com.lorrilio.controller.EntityIdListener;
import com.lorrilio.controller.HeaderInfo;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.db.AlbumDao;
import com.lorrilio.db.PlaylistDao;
import com.lorrilio.fragment.TabFragment;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.model.Album;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.TimedCache;
import com.lorrilio.model.UserInfo;
import com.lorrilio.model.store.AlbumStore;
import com.lorrilio.model.store.ModelRepository;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.network.NetworkUtils;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class AlbumOrPlaylistActivity extends SlidingFragmentActivity
    implements ActivityHost, ActionBarOwner
{

    private static final String logTag = AlbumOrPlaylistActivity.class
        .getSimpleName();

    /**
     * Either "album" or "playlist", taken from the intent. isAlbum and isPlaylist compare against
     * these exact strings.
     */
    protected String entityType;

    protected String title;

    /**
     * Zero means the id is unknown. initializeEntity may fill it in from a local lookup.
     */
    protected long serverId;

    /**
     * Zero means the entity is not stored locally. hasNoLocalId and getEntityId both test for
     * this.
     */
    protected long localId;

    /**
     * Only affects playlist URLs, and only when greater than zero. See buildUrlText.
     */
    protected long userServerId;

    protected Album album;

    protected Playlist playlist;

    protected UserInfo userInfo;

    protected EntityIdListener listener;

    protected HeaderInfo downloadListener;

    TopSongsFragment listFragment;

    private DownloadQueueAdapter controller;

    private TimedCache<QueueItem> loader;

    private BackgroundTask<Boolean, Void, EntityPair> loadTask;

    /**
     * Read from the intent and kept for subclasses; this class itself does nothing with it.
     */
    protected boolean startPlayingIfQuiet;

    /**
     * Switches both the repository key and the URL prefix to the downloaded-only form. It also
     * stops onResume from closing the screen in offline mode.
     */
    boolean downloadedOnly;

    protected final Handler handler = new AlbumOrPlaylistHandler(this);

    public final boolean isAlbum() {
        return entityType.equals("album");
    }

    public final boolean isPlaylist() {
        return entityType.equals("playlist");
    }

    /**
     * The key combines the server id and the downloaded-only flag, so the downloaded-only and full
     * views of one entity are stored under different entries.
     */
    protected final String buildEntityKey() {
        return isAlbum() ? AlbumStore.buildKey(serverId,
            downloadedOnly) : PlaylistStore.buildKey(serverId,
            downloadedOnly);
    }

    /**
     * Builds the fetch path from the type, server id and flags. For example, album 42 gives
     * "album/42", playlist 7 with user 3 gives "playlist/7?user_id=3", and either type in
     * downloaded-only mode gives "download:42". A null entityType returns null.
     */
    private String buildUrlText() {
        StringBuilder urlText = null;

        boolean isPlaylist = false;

        if (null != entityType) {
            if (entityType.equals("album")) {
                if (downloadedOnly) {
                    urlText = new StringBuilder("download:"); //$NON-NLS-1$
                } else {
                    urlText = new StringBuilder("album/"); //$NON-NLS-1$
                }
            } else if (entityType.equals("playlist")) {
                if (downloadedOnly) {
                    urlText = new StringBuilder("download:"); //$NON-NLS-1$

                } else {
                    urlText = new StringBuilder("playlist/"); //$NON-NLS-1$
                    isPlaylist = true;
                }
            }

            urlText.append(serverId);

            // The user id is added only to non-downloaded playlist paths. Downloaded-only paths
            // never carry it, because isPlaylist stays false for them.
            if (isPlaylist && userServerId > 0) {
                urlText.append('?').append("user_id=") //$NON-NLS-1$
                    .append(userServerId);
            }
        }

        new StringBuilder(
            "AAAAAAA URL text ").append(urlText == null ? null : urlText.toString());

        return urlText == null ? null : urlText.toString();
    }

    public final void setListener(EntityIdListener listener) {
        this.listener = listener;
    }

    public final void setDownloadListener(HeaderInfo downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Fills in whichever id is missing. When only the local id is known, the DAO row supplies the
     * server id and the title. When only the server id is known, the row supplies the local id and
     * the title. If both are zero or both are set, nothing is looked up, and a failed lookup
     * leaves the ids unchanged.
     */
    private void initializeEntity() {

        new StringBuilder(
            "AAAAAAA initializeEntity server id ").append(
            serverId).append(
            " localId ").append(localId);

        if (0 == serverId) {
            if (0 != localId) {
                if (entityType.equals("album")) {
                    album = AlbumDao.instance.findByLocalId(localId);
                    if (album == null)
                        new StringBuilder(
                            "Album is null for local id ").append(localId);
                    else {
                        title = album.getName();
                        serverId = album.getServerId();
                    }
                } else {
                    playlist = PlaylistDao.instance.findByLocalId(localId);
                    if (playlist != null) {
                        title = playlist.getName();
                        serverId = playlist.getServerId();
                    }
                }
            }
        } else { // serverId could be > 0, but localId = 0
            if (0 == localId && 0 != serverId) {
                if (entityType.equals("album")) {
                    album = AlbumDao.findByServerId(serverId);
                    if (album != null) {
                        title = album.getName();
                        localId = album.getId();
                    }
                } else {
                    playlist = PlaylistDao.findByServerId(serverId);
                    if (playlist != null) {
                        title = playlist.getName();
                        localId = playlist.getId();
                    }
                }
            }

        }
    }

    /**
     * Returns an empty string when neither entity has been loaded, so the activity title is blank
     * rather than null.
     */
    private String resolveTitle() {
        String title = "";
        if (album != null) {
            title = album.getName();
        } else if (playlist != null) {
            title = playlist.getName();
        }

        return title;
    }

    public final DownloadQueueAdapter getController() {
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the fragment transaction, which targets the fragment
        // container inside it.
        setContentView(TabLayoutIds.activityLayout);

        final Intent intent = getIntent();
        entityType = intent.getStringExtra("entityType");
        serverId = intent.getLongExtra("serverId",
            0);
        localId = intent.getLongExtra("id",
            0);
        userServerId = intent.getLongExtra(
            "userServerId",
            0);
        startPlayingIfQuiet = intent.getBooleanExtra(
            "startPlayingIfQuiet", false);

        downloadedOnly = intent.getBooleanExtra("downloadedOnly", false);

        new StringBuilder(
            "AAAAAAAA mDownloadedOnly:").append(downloadedOnly);

        // Runs before the title and fragment setup so that the filled-in ids feed getEntityId and
        // buildEntityKey.
        initializeEntity();
        setTitle(resolveTitle());

        // Without a type or any id there is nothing to show: no fragment, loader or controller is
        // created, and later null checks guard against that.
        if (null == entityType || (0 == serverId && 0 == localId))
            return;

        // The fragment is added only on first creation. After recreation the framework restores it
        // and listFragment is looked up.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
            if (entityType
                .equals("album")) {
                // The fragment id is derived from the entity id, ending in 1 for albums and 2 for
                // playlists. For example, local id 5 gives 51 for an album and 52 for a playlist.
                // The column names map one-to-one, in order, onto the row view ids.
                listFragment = TopSongsFragment.newInstance((int) (10 * getEntityId() + 1),
                    TabLayoutIds.albumRow,
                    new String[] {
                        "_id",
                        "title",
                        "singerName",
                        "likesCount",
                        "serverId" }, new int[] { ListViewIds.rowLocalId,
                        ListViewIds.rowTitle, ListViewIds.rowSinger, ListViewIds.rowLikesCount,
                        ListViewIds.rowServerId }, TabLayoutIds.albumHeader,
                    downloadedOnly);
            } else {
                listFragment = TopSongsFragment.newInstance((int) (10 * getEntityId() + 2),
                    TabLayoutIds.playlistRow,
                    new String[] {
                        "_id",
                        "title",
                        "singerName",
                        "likesCount",
                        "imageUrlText",
                        "serverId" }, new int[] {
                        ListViewIds.rowLocalId, ListViewIds.rowTitle, ListViewIds.rowSinger,
                        ListViewIds.rowLikesCount, ListViewIds.rowImage,
                        ListViewIds.rowServerId }, TabLayoutIds.playlistHeader,
                    downloadedOnly);
            }
            transaction.add(ListViewIds.fragmentContainer,
                listFragment);
            transaction.commit();
        } else {
            listFragment = (TopSongsFragment) getSupportFragmentManager().findFragmentById(ListViewIds.fragmentContainer);
        }

        // The repository item and URL text here are the same two values that onNewIntent later
        // swaps in through setItem and setFragmentName.
        loader = new TimedCache<QueueItem>(ModelRepository.instance
            .getQueueItem(buildEntityKey()),
            buildUrlText(), false, false, false, 0, 7, 60000,
            false, downloadedOnly);
        loader
            .setType(entityType);
        loader.setLabel(title);
        loader.setServerId(serverId);
        // Setup the manager
        controller = new DownloadQueueAdapter(loader,
            new ProgressListener() {

                // Relays each progress id to the EntityIdListener that was registered through
                // setListener.
                @Override
                public void onProgress(long id) {
                    listener.onEntityIdLoaded(AlbumOrPlaylistActivity.this,
                        id);
                }

            });
        controller.initialize();
        // The restored fragment was attached before the loader existed.
        if (listFragment != null && savedInstanceState != null)
            bindFragment(listFragment.getId(), listFragment);

        startLoading(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-downloaded content needs the network, so in offline mode the screen closes.
        // Downloaded-only screens stay open.
        if (NetworkUtils.isOfflineMode(this) && !downloadedOnly) {
            finish();
            return;
        }

        // controller is null when onCreate returned early, and the activity then stays empty.
        if (controller != null)
            controller.attach(downloadListener);

        // The list is shown once data exists, or once loading has finished with nothing pending,
        // so an empty result is shown as an empty list. Otherwise the list stays hidden.
        if (listFragment != null && listFragment.getView() != null)
            listFragment.setListShown(loader.hasData()
                || (!loader.isLoading() && !loader
                    .isPending()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null)
            return;
        
        // Old content is cleared first. Applying an empty EntityPair nulls album, playlist and
        // userInfo and blanks the title before the new extras are read.
        setTitle("");

        if (listFragment != null)
            listFragment.setListShown(false);
        applyEntity(new EntityPair(null,
            null));

        if (loader != null)
            loader.reset();

        if (controller != null)
            controller.reset();

        entityType = intent.getStringExtra("entityType");
        serverId = intent.getLongExtra("serverId",
            0);
        localId = intent.getLongExtra("id",
            0);
        userServerId = intent.getLongExtra(
            "userServerId",
            0);
        downloadedOnly = intent.getBooleanExtra("downloadedOnly",
            false);
        startPlayingIfQuiet = intent.getBooleanExtra(
            "startPlayingIfQuiet", false);

        
        new StringBuilder(
            "AAAAAAAA mDownloadedOnly   ").append(downloadedOnly);

        // Resolves the missing id for the new extras before the loader's key and URL are rebuilt
        // from them.
        initializeEntity();

        
        if (loader != null) {
            loader.setItem(ModelRepository.instance
                .getQueueItem(buildEntityKey()));
            loader.setFragmentName(buildUrlText());
            loader.setDownloadedOnly(downloadedOnly);
        }

        if (listFragment != null)
            listFragment.setDownloadedOnly(downloadedOnly);

        startLoading(false);
    }

    /**
     * Detaching here balances the attach in onResume, so the controller is only attached while the
     * activity is in the foreground.
     */
    @Override
    protected void onPause() {
        if (controller != null) {
            controller.detach();
        }
        super.onPause();
    }

    /**
     * Each call creates a new task that matches the current type and replaces the previous task
     * reference. The flag is passed through to the task's start.
     */
    private void startLoading(boolean forceReload) {
        loadTask = isAlbum() ? new AlbumLoadTask(this)
            : new PlaylistLoadTask(this);
        new StringBuilder(
            "Executing ").append(
            loadTask.getClass());
        loadTask.start(forceReload);
    }

    public final void refresh() {
        startLoading(true);
    }

    /**
     * Gives the fragment the shared loader and controller. onCreate calls this itself for a
     * fragment restored after recreation.
     */
    @Override
    public final void bindFragment(int id, Fragment target) {
        TabFragment fragment = (TabFragment) target;
        fragment.setTimedCache(loader);
        fragment.setDataLoader(controller);
    }

    public final boolean hasNoLocalId() {
        return 0 == localId;
    }

    /**
     * Prefers the local id and falls back to the server id.
     */
    public final long getEntityId() {
        return 0 != localId ? localId : serverId;
    }

    public final long getServerId() {
        return serverId;
    }

    public final long getUserServerId() {
        return userServerId;
    }

    public final long getLoadedCount() {
        return loader.getLoadedCount();
    }

    /**
     * A null result is ignored. Otherwise the entities are copied first, so that resolveTitle and
     * the subclass's bindEntity see the new values, and the loader is marked as having its entity.
     * The download status reaches the header only when both a download listener and the fragment
     * exist.
     */
    final void applyEntity(EntityPair result) {
        if (result != null) {
            album = result.getAlbum();
            if (album == null && isAlbum()) {

            }
            playlist = result.getPlaylist();
            if (playlist == null && isPlaylist()) {

            }
            userInfo = result.getUserInfo();
            setTitle(resolveTitle());
            loader.setEntityLoaded(true);
            controller.setEntity(result);
            bindEntity(result);

            if (downloadListener != null && listFragment != null) {
                new StringBuilder(
                    "AAAAAAAAA download status ").append(result.downloadStatus);
                downloadListener.updateDownloadStatus(result.downloadStatus,
                    listFragment.getHeaderView());
            }
        }

    }

    /**
     * Implemented by subclasses to reflect whether loading has finished and how many items have
     * been loaded.
     */
    abstract void updateStatus(boolean hasLoaded, long loadedCount);

    /**
     * Implemented by subclasses to show the loaded entity pair; applyEntity calls it after the
     * shared state has been updated.
     */
    abstract void bindEntity(EntityPair value);

}
