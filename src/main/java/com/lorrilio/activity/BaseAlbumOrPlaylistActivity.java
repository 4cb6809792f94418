package com.lorrilio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.EntityIdListener;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.model.AlbumInfo;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.PlaylistInfo;
import com.lorrilio.model.store.ModelRepository;
import com.lorrilio.store.AlbumInfoStore;
import com.lorrilio.store.PlaylistInfoStore;
import com.lorrilio.ui.DownloadQueueAdapter;

/**
 * The page of one album or playlist (see AlbumOrPlaylistActivity) with the shared screen
 * behaviour of ActivityDelegate. The loaded playlist is kept as entity.
 */
public class BaseAlbumOrPlaylistActivity extends AlbumOrPlaylistActivity implements EntityIdListener {

    protected Playlist entity;

    private boolean loaded;

    ActivityDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setListener(this);
        super.onCreate(savedInstanceState);
        delegate = new ActivityDelegate(this);
        ActivityDelegate.setupSlidingMenu(this);
        delegate.onResume();
        delegate.setEmbeddedPlayerEnabled(true);
        delegate.setupActionBar(getSupportActionBar(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onPostCreate();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return delegate.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void onClickDropDown(View view) {
        delegate.onClickDropDown(view);
    }

    /** The track list gets this page's list and loader when it is attached. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TopSongsFragment) {
            bindFragment(fragment.getId(), fragment);
        }
    }

    /** A track chosen in the list plays. */
    @Override
    public void onEntityIdLoaded(AlbumOrPlaylistActivity activity, long id) {
        ArtistNavigator.playSong(activity, id);
    }

    /** The wait for the entity is over: the list shows what it has (its empty text when nothing). */
    @Override
    void updateStatus(boolean hasLoaded, long loadedCount) {
        if (listFragment != null && listFragment.getView() != null) {
            listFragment.setListShown(true);
        }
    }

    @Override
    void bindEntity(EntityPair value) {
        entity = value.getPlaylist();
        if (album != null) {
            AlbumInfoStore.instance.put(new AlbumInfo(album.getServerId(), album.getName()));
        }
        if (entity != null) {
            PlaylistInfoStore.instance.put(new PlaylistInfo(entity.getServerId(), entity.getName()));
        }
        loaded = album != null || entity != null;
        supportInvalidateOptionsMenu();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /** The local track list that holds this page's tracks. */
    public final long getQueueItemId() {
        return ModelRepository.instance.getQueueItem(buildEntityKey()).getId();
    }

    public final DownloadQueueAdapter getAdapter() {
        return getController();
    }
}
