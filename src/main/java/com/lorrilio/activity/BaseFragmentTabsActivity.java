/*
 * Builds a swipeable tab screen where each tab shows songs, an album or a playlist. Each tab is
 * paired with a TimedCache of its data and a DataLoader that fills it, both keyed by the tab id.
 * initDataLoaders fills the two maps and must run before loadSpecification or bindFragment, since
 * both read them. setupTabs builds the tab host, view pager and indicators, and bindFragment hands
 * each tab fragment its cache and loader. Loader progress is routed to the abstract onSongLoaded,
 * onAlbumLoaded and onPlaylistLoaded callbacks; loaders are stopped in onStop and destroyed in
 * onDestroy, and each cache's paging state is saved with the instance state.
 */
package com.lorrilio.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.TabLayoutIds;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.res.ViewIds;
import com.lorrilio.loader.AlbumLoader;
import com.lorrilio.loader.DataLoader;
import com.lorrilio.loader.DataObserver;
import com.lorrilio.loader.PlaylistLoader;
import com.lorrilio.model.store.AlbumStore;
import com.lorrilio.model.store.ModelRepository;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.model.store.SongStore;
import com.lorrilio.ui.DownloadQueueAdapter;
import com.lorrilio.fragment.AlbumFragment;
import com.lorrilio.fragment.PlaylistFragment;
import com.lorrilio.fragment.TabFragment;
import com.lorrilio.fragment.TabFragmentSpecification;
import com.lorrilio.fragment.TopSongsFragment;
import com.lorrilio.model.Album;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.TimedCache;
import com.lorrilio.android.app.TabBinder;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseFragmentTabsActivity extends SlidingFragmentActivity implements ActivityHost, TabBinder, ActionBarOwner {

    private static final String TAG = BaseFragmentTabsActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabHost tabHost;

    protected String currentTabTag;

    private TabManager tabsHelper;

    /**
     * Per-tab data caches keyed by tab id, filled in initDataLoaders, handed to fragments in
     * bindFragment and persisted in onSaveInstanceState.
     */
    private Map<Integer, TimedCache> fragmentDataMap = new HashMap<Integer, TimedCache>();

    /**
     * Per-tab loaders keyed by the same tab id as fragmentDataMap, so a tab's loader and cache are
     * looked up with one key.
     */
    private Map<Integer, DataLoader> fragmentLoaderMap = new HashMap<Integer, DataLoader>();

    private DataObserver dataObserver;

    /**
     * Sets the data observer.
     * 
     * @param dataObserver
     *            the new data observer
     */
    public final void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab's tag so that setupTabs can return it as the tag to select after
        // a restore.
        outState.putString("currentTab", tabHost.getCurrentTabTag());
        // Each cache's state is stored under keys prefixed with its tab id, e.g. tab id 7 gives
        // "7isDataCompletelyRetrieved" and "7StartIndex", which initDataLoaders reads back with
        // the same prefix.
        for (Entry<Integer, TimedCache> entry : fragmentDataMap.entrySet()) {
            String key = String.valueOf(entry.getKey());
            outState.putBoolean(key + "isDataCompletelyRetrieved",
                    entry.getValue().isDataCompletelyRetrieved());
            outState.putInt(key + "StartIndex", entry.getValue().getStartIndex());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Stops every loader before the activity stops; unlike onDestroy, the maps are left intact
        // here.
        Iterator<Entry<Integer, DataLoader>> iteratorLoader = fragmentLoaderMap
                .entrySet().iterator();
        while (iteratorLoader.hasNext()) {
            DataLoader adapter = iteratorLoader.next().getValue();
            adapter.stop();
        }
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Drops the caches, then destroys and forgets each loader, so nothing in either map
        // outlives the activity.
        fragmentDataMap.clear();
        Iterator<Entry<Integer, DataLoader>> iteratorLoader = fragmentLoaderMap
                .entrySet().iterator();
        while (iteratorLoader.hasNext()) {
            DataLoader adapter = iteratorLoader.next().getValue();
            adapter.destroy();
        }
        fragmentLoaderMap.clear();
        // Releases the tab manager and nulls the views, which turns selectCurrentTab into a no-op
        // after destruction.
        tabsHelper.release();
        tabsHelper = null;
        tabHost = null;
        viewPager = null;
        super.onDestroy();
    }

    /**
     * Select current tab.
     */
    public final void selectCurrentTab() {
        // Guards against a call before setupTabs has created the tab host or after onDestroy has
        // cleared it.
        if (tabHost != null) {
            tabHost.setCurrentTabByTag(currentTabTag);
        }
    }

    /**
     * Inits the data loaders.
     * 
     * @param fragmentSpecifications
     *            the fragment specifications
     * @param savedInstanceState
     *            the saved instance state
     */
    protected final void initDataLoaders(
            List<TabFragmentSpecification> fragmentSpecifications,
            Bundle savedInstanceState) {

        // For each spec, creates a typed header object, wraps it in a TimedCache with the spec's
        // flags, and registers the cache and a matching loader under the spec's tab id. A spec
        // whose title is not "song", "album" or "playlist" gets neither, so later lookups for its
        // tab id return null.
        for (TabFragmentSpecification fragmentSpecification : fragmentSpecifications) {

            int startIndex = fragmentSpecification.getExtraFlags();

            // On restore, values are read back under the tab-id-prefixed keys written by
            // onSaveInstanceState, defaulting to false and to the spec's extra flags when a key is
            // missing.
            if (savedInstanceState != null) {
                String key = String.valueOf(fragmentSpecification.getTabId());
                boolean isDataCompletelyRetrieved = savedInstanceState
                        .getBoolean(
                                key + "isDataCompletelyRetrieved",
                                false);
                fragmentSpecification.isHidden();
                startIndex = savedInstanceState.getInt(key + "StartIndex",
                        startIndex);

            }

            if ("song".equals(fragmentSpecification.getTitle())) {

                // Reuses the stored queue item for this subtitle when one exists; otherwise a
                // fresh item carrying only the subtitle is used.
                ModelRepository topSongsStore = ModelRepository.instance;
                QueueItem queueItem = topSongsStore.getQueueItem(fragmentSpecification
                        .getSubtitle());

                if (queueItem == null) {
                    queueItem = new QueueItem();
                    queueItem.setSubtitle(fragmentSpecification.getSubtitle());
                }
                
                // The queued count is recomputed from SongStore on every call, whether the item
                // was found or freshly created.
                queueItem.setQueuedCount(SongStore.instance.countQueued(queueItem.getSongs()));

                // The cache takes its size and its own cacheable flag from the queue item, and its
                // remaining flags from the spec.
                TimedCache<QueueItem> timedCache = new TimedCache<QueueItem>(
                        queueItem, fragmentSpecification.getFragmentName(),
                        fragmentSpecification.isPinned(),
                        fragmentSpecification.isCacheable(),
                        fragmentSpecification.isEnabled(),
                        queueItem.getSize(),
                        fragmentSpecification.getPriority(),
                        fragmentSpecification.getLastUsed(), queueItem.isCacheable(),
                        fragmentSpecification.isHidden());
                // Only the song cache is given an explicit type.
                timedCache.setType("song");
                fragmentDataMap.put(fragmentSpecification.getTabId(),
                        timedCache);

                // Progress for the song tab is forwarded to onSongLoaded.
                ProgressListener songProgressListener = new ProgressListener() {

                    @Override
                    public void onProgress(long entityId) {
                        onSongLoaded(entityId);
                    }

                };

                DownloadQueueAdapter dataLoader = new DownloadQueueAdapter(
                        timedCache, songProgressListener);
                // Reads dataObserver at this moment, so a later setDataObserver call does not
                // reach this loader; the album and playlist loaders are never given the observer.
                dataLoader.setDataObserver(dataObserver);

                fragmentLoaderMap.put(fragmentSpecification.getTabId(),
                        dataLoader);

            } else if ("album".equals(fragmentSpecification.getTitle())) {

                AlbumStore topAlbumsStore = AlbumStore.instance;
                Album albumHeader = topAlbumsStore.find(fragmentSpecification
                        .getSubtitle());

                // An album missing from AlbumStore gets a fresh header with zero queued songs,
                // size 0 and cacheable true. A stored album supplies its own queued count, size
                // and cacheable flag.
                boolean istopalbumheadercacheable = true;
                int istopalbumheadersize = 0;
                if (albumHeader == null) {
                    albumHeader = new Album();
                    albumHeader.setQueuedCount(0);
                    albumHeader.setSubtitle(fragmentSpecification.getSubtitle());
                } else {
                    albumHeader.setQueuedCount(SongStore.instance
                            .countQueued(albumHeader.getSongs()));
                    istopalbumheadersize = albumHeader.getSize();
                    istopalbumheadercacheable = albumHeader.isCacheable();
                }

                TimedCache<Album> timedCache = new TimedCache<Album>(
                        albumHeader, fragmentSpecification.getFragmentName(),
                        fragmentSpecification.isPinned(),
                        fragmentSpecification.isCacheable(),
                        fragmentSpecification.isEnabled(),
                        istopalbumheadersize,
                        fragmentSpecification.getPriority(),
                        fragmentSpecification.getLastUsed(),
                        istopalbumheadercacheable, fragmentSpecification.isHidden());
                fragmentDataMap.put(fragmentSpecification.getTabId(),
                        timedCache);

                // Progress for the album tab is forwarded to onAlbumLoaded.
                ProgressListener albumProgressListener = new ProgressListener() {

                    @Override
                    public void onProgress(long entityId) {
                        onAlbumLoaded(entityId);
                    }

                };

                AlbumLoader dataLoader = new AlbumLoader(timedCache,
                        albumProgressListener);
                fragmentLoaderMap.put(fragmentSpecification.getTabId(),
                        dataLoader);

            } else if ("playlist".equals(fragmentSpecification.getTitle())) {

                PlaylistStore playlistStore = PlaylistStore.instance;
                Playlist playlistHeader = playlistStore
                        .find(fragmentSpecification.getSubtitle());
                // As with albums, an unknown subtitle yields a fresh Playlist. Its queued count is
                // still computed from its songs, whereas the album branch sets 0 directly.
                if (playlistHeader == null) {
                    playlistHeader = new Playlist();
                    playlistHeader.setSubtitle(fragmentSpecification.getSubtitle());
                }
                playlistHeader.setQueuedCount(SongStore.instance
                        .countQueued(playlistHeader.getSongs()));
                TimedCache<Playlist> timedCache = new TimedCache<Playlist>(
                        playlistHeader, fragmentSpecification.getFragmentName(),
                        fragmentSpecification.isPinned(),
                        fragmentSpecification.isCacheable(),
                        fragmentSpecification.isEnabled(),
                        playlistHeader.getSize(),
                        fragmentSpecification.getPriority(),
                        fragmentSpecification.getLastUsed(),
                        playlistHeader.isCacheable(), fragmentSpecification.isHidden());
                fragmentDataMap.put(fragmentSpecification.getTabId(),
                        timedCache);

                ProgressListener playlistProgressListener = new ProgressListener() {

                    @Override
                    public void onProgress(long entityId) {
                        onPlaylistLoaded(entityId);
                    }

                };

                PlaylistLoader dataLoader = new PlaylistLoader(
                        timedCache, playlistProgressListener);
                fragmentLoaderMap.put(fragmentSpecification.getTabId(),
                        dataLoader);

            }
        }

    }

    /**
     * Load specification.
     * 
     * @param specification
     *            the specification
     * @param isSwiping
     *            the is swiping
     * @param isForced
     *            the is forced
     * @return true, if successful
     */
    protected final boolean loadSpecification(
            TabFragmentSpecification specification, boolean isSwiping,
            boolean isForced) {
        // Requires initDataLoaders to have registered this tab id; a busy loader makes the call
        // return false before anything changes.
        DataLoader dataLoader = fragmentLoaderMap.get(specification.getTabId());
        if (dataLoader.isLoading()) {
            return false;
        }

        // Refreshes the cache's fragment name from the spec on every accepted call.
        fragmentDataMap.get(specification.getTabId()).setFragmentName(
                specification.getFragmentName());

        // Swiping or a retained spec clears the loader's state and data, and forcing or a retained
        // spec triggers a reload. For example, swiping without force on an unretained spec clears
        // but does not load, forcing without swiping reloads over the existing data, and a
        // retained spec does both.
        if (isSwiping || specification.isRetained()) {
            dataLoader.reset();
            dataLoader.clearData();
        }
        if (isForced || specification.isRetained()) {
            dataLoader.load(true);
        }
        return true;
    }

    /**
     * Load specifications.
     * 
     * @param fragmentSpecifications
     *            the fragment specifications
     * @param isSwiping
     *            the is swiping
     * @param isForced
     *            the is forced
     */
    protected final void loadSpecifications(
            List<TabFragmentSpecification> fragmentSpecifications,
            boolean isSwiping, boolean isForced) {
        // The results are discarded, so tabs whose loader is still loading are skipped without
        // notice.
        for (TabFragmentSpecification fragmentSpecification : fragmentSpecifications) {
            loadSpecification(fragmentSpecification, isSwiping, isForced);
        }

    }

    /**
     * Setup tabs.
     * 
     * @param savedInstanceState
     *            the saved instance state
     * @param fragmentSpecifications
     *            the fragment specifications
     */
    protected final String setupTabs(Bundle savedInstanceState,
            List<TabFragmentSpecification> fragmentSpecifications) {

        // A TabHost obtained through findViewById needs setup() before any tab is added.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        WindowManager wm = getWindowManager();
        // The window width drives the initial scroll offset and is also passed to TabManager.
        @SuppressWarnings("deprecation")
        int windowWidth = wm.getDefaultDisplay().getWidth();

        viewPager = (ViewPager) findViewById(ViewIds.viewPager);

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(ViewIds.tabScroll);
        horizontalScrollView.setSmoothScrollingEnabled(true);
        // Starts the tab strip scrolled by half the window width, e.g. 360 pixels on a
        // 720-pixel-wide display.
        horizontalScrollView.smoothScrollTo(windowWidth / 2, 0);

        tabsHelper = new TabManager(this, this, tabHost, viewPager,
                horizontalScrollView, windowWidth);
        tabsHelper.setListener(this);
        Resources resources = getResources();

        String tagToSelect = null;

        for (TabFragmentSpecification fragmentSpecification : fragmentSpecifications) {

            // The "fragmentId" argument carries the same tab id that keys fragmentDataMap and
            // fragmentLoaderMap.
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentId", fragmentSpecification.getTabId());
            bundle.putInt("listItemLayoutId",
                    fragmentSpecification.getPosition());
            bundle.putInt("listHeaderLayoutId",
                    fragmentSpecification.getIconRes());
            bundle.putInt("emptyListStringResource",
                    fragmentSpecification.getOrder());
            bundle.putBoolean("isDownloadedOnlyContent",
                    fragmentSpecification.isHidden());

            // The tab id doubles as a string resource id: its text becomes the tab's tag here and
            // the indicator label below.
            String title = resources
                    .getString(fragmentSpecification.getTabId());

            TabHost.TabSpec ownTabSpec = tabHost.newTabSpec(title);

            int tabNameResourceId = fragmentSpecification.getTabId();
            View indicator = LayoutInflater.from(this).inflate(
                    TabLayoutIds.indicator, null);
            TextView tabTitle = (TextView) indicator
                    .findViewById(ViewIds.tabTitle);
            tabTitle.setText(getResources().getText(tabNameResourceId));
            ownTabSpec.setIndicator(indicator);

            String type = fragmentSpecification.getTitle();
            // The fragment class follows the spec title; any other title passes a null class.
            tabsHelper.addTab(ownTabSpec, ("song".equals(type)) ? TopSongsFragment.class
                    : "album".equals(type) ? AlbumFragment.class : "playlist"
                            .equals(type) ? PlaylistFragment.class : null,
                    bundle);

            // When several specs are visible, the last one's title wins.
            if (fragmentSpecification.isVisible()) {
                tagToSelect = title;
            }
        }

        // A restored state overrides that choice with the saved tag, which is null if none was
        // saved.
        if (savedInstanceState != null) {
            tagToSelect = savedInstanceState.getString("currentTab");
        }

        // The host is switched to the first tab here; the chosen tag is only returned, and takes
        // effect once it reaches setCurrentTabTag and selectCurrentTab.
        tabHost.setCurrentTab(0);
        return tagToSelect;

    }

    /**
     * Sets the current tab tag.
     * 
     * @param tagToSelect
     *            the new current tab tag
     */
    @Override
    public void setCurrentTabTag(String tagToSelect) {
        this.currentTabTag = tagToSelect;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorrilio.android.app.TabBinder#bindFragment(int,
     * android.support.v4.app.Fragment)
     */
    @Override
    public void bindFragment(int fragmentId, Fragment fragment) {
        // The fragment must be a TabFragment or the cast throws ClassCastException; an id with no
        // registered entry hands it a null cache and a null loader.
        TabFragment tabFragment = (TabFragment) fragment;
        tabFragment.setTimedCache(fragmentDataMap.get(fragmentId));
        tabFragment.setDataLoader(fragmentLoaderMap.get(fragmentId));
    }

    /**
     * On song loaded.
     * 
     * @param entityId
     *            the id of the chosen song
     */
    public abstract void onSongLoaded(long entityId);

    /**
     * On playlist loaded.
     * 
     * @param entityId
     *            the id of the chosen playlist
     */
    public abstract void onPlaylistLoaded(long entityId);

    /**
     * On album loaded.
     * 
     * @param entityId
     *            the id of the chosen album
     */
    public abstract void onAlbumLoaded(long entityId);

}
