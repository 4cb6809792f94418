package com.lorrilio.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrilio.controller.ArtistNavigator;
import com.lorrilio.controller.Navigator;

/**
 * A tabbed screen with the shared screen behaviour of ActivityDelegate: sliding menu, embedded
 * player, search and the common menu. The subclass sets its layout and builds its tabs.
 */
public abstract class BaseDelegatingFragmentTabsActivity extends BaseFragmentTabsActivity {

    protected ActivityDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityDelegate(this);
        ActivityDelegate.setupSlidingMenu(this);
        delegate.onResume();
        delegate.setEmbeddedPlayerEnabled(true);
    }

    public void setupActionBar(ActionBar actionBar) {
        delegate.setupActionBar(actionBar, true);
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
        selectCurrentTab();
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

    /** A chosen song plays. */
    @Override
    public void onSongLoaded(long entityId) {
        ArtistNavigator.playSong(this, entityId);
    }

    /** A chosen playlist opens its page. */
    @Override
    public void onPlaylistLoaded(long entityId) {
        Navigator.openEntity(this, "playlist", entityId, false);
    }

    /** A chosen album opens its page. */
    @Override
    public void onAlbumLoaded(long entityId) {
        Navigator.openEntity(this, "album", entityId, false);
    }
}
