/*
 * Lists the playlists held in a TimedCache by name and passes the server id of the tapped one to a
 * PlaylistSyncer. The cache and the syncer are injected through setters. Setting the syncer
 * registers a callback that redraws the list each time the syncer reports a sync. The host
 * activity must implement ActivityHost, which receives the fragment together with its title on
 * attach.
 */
package com.lorrilio.fragment;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrilio.activity.ActivityHost;
import com.lorrilio.controller.PlaylistSyncer;
import com.lorrilio.free.app.R;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.PlaylistSummary;
import com.lorrilio.model.TimedCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists to pick from; the pick goes to the syncer's listener.
 */
public class PlaylistSelectFragment extends ListFragment {

    private TimedCache<PlaylistSummary> cache;
    private PlaylistSyncer syncer;
    /**
     * Runs parallel to the names in the adapter: row i shows the name of playlists.get(i).
     */
    private final List<Playlist> playlists = new ArrayList<Playlist>();

    public static PlaylistSelectFragment newInstance() {
        return new PlaylistSelectFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActivityHost) activity).bindFragment(R.string.playlistSelectActivityTitle, this);
    }

    public void setCache(TimedCache<PlaylistSummary> cache) {
        this.cache = cache;
    }

    public void setSyncer(PlaylistSyncer syncer) {
        this.syncer = syncer;
        // This replaces any listener set on the syncer earlier, so the list is redrawn after each
        // sync it reports.
        syncer.setOnSyncedListener(new Runnable() {
            @Override
            public void run() {
                showPlaylists();
            }
        });
    }

    void showPlaylists() {
        // The sync callback can fire while the fragment is detached or before setCache has run. In
        // both cases there is nothing to draw.
        if (getActivity() == null || cache == null) {
            return;
        }
        playlists.clear();
        List<String> names = new ArrayList<String>();
        for (Object item : cache.getItems()) {
            // Each cache item is cast to Playlist, so the cache must hold only playlists.
            playlists.add((Playlist) item);
            names.add(((Playlist) item).getName());
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Clicks are ignored before setSyncer has run, and also for positions beyond the current
        // playlists list.
        if (syncer != null && position < playlists.size()) {
            syncer.select(playlists.get(position).getServerId());
        }
    }
}
