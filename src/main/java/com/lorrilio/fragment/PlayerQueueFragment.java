/*
 * Lists the playback queue, or the radio songs while the controller is in radio mode, with the
 * current song selected and checked, and plays a tapped queue entry. The fragment created last is
 * kept in a static field so other code can reach it. While resumed, the fragment listens to the
 * PlaybackController and rebuilds the list after track and all events. It posts that rebuild to
 * the UI thread, and onPause stops the listening.
 */
package com.lorrilio.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.free.app.R;
import com.lorrilio.model.LikeStatus;
import com.lorrilio.model.PlayerQueue;
import com.lorrilio.model.Song;

import java.util.List;

/**
 * The player's queue tab: the queued songs (or, in radio mode, the station's songs), the current
 * one marked; picking a queued song plays it.
 */
public class PlayerQueueFragment extends ListFragment implements PlaybackListener {
    /**
     * Set in onCreate. release clears it only if it still points to this fragment, so a newer
     * fragment's reference is not wiped.
     */
    private static PlayerQueueFragment instance;

    private LikeStatus playerModel;
    private long radioStationId = -1;

    public static PlayerQueueFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the first refresh, so any track change after this
        // point triggers another rebuild.
        PlaybackController.instance.addPlaybackListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        PlaybackController.instance.removePlaybackListener(this);
        super.onPause();
    }

    public void setPlayerModel(LikeStatus playerModel) {
        this.playerModel = playerModel;
    }

    public void setRadioStation(long stationId) {
        radioStationId = stationId;
    }

    public void release() {
        playerModel = null;
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Lists the songs again, the current one selected.
     */
    public void refresh() {
        // Event callbacks can arrive after the fragment is detached. Without an activity there is
        // no context for the adapter.
        if (getActivity() == null) {
            return;
        }
        PlaybackController controller = PlaybackController.instance;
        // The source list follows the controller's mode at the moment of each refresh, so
        // switching modes takes effect on the next rebuild.
        final List<Song> songs = controller.isRadioMode() ? controller.getRadioSongs() : PlayerQueue.getSongs();
        final Song current = PlaybackController.getCurrentSong();
        setListAdapter(new ArrayAdapter<Song>(getActivity(), R.layout.list_item_queue_song, songs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.list_item_queue_song, parent, false);
                Song song = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(song.getTitle());
                ((TextView) row.findViewById(R.id.singerNames)).setText(song.getArtist());
                // This is a reference comparison, so a row is marked only when it holds the very
                // Song object the controller returned.
                row.setSelected(song == current);
                // The tag carries the row's song id for code that reads it from the row view.
                row.setTag(new SongItemHolder(song.getId()));
                return row;
            }
        });
        // indexOf compares with equals, unlike the reference check above. It returns -1 when
        // current is null or not in the list, and then no row is checked.
        int position = songs.indexOf(current);
        if (position >= 0) {
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        PlaybackController controller = PlaybackController.instance;
        // Taps are ignored in radio mode. Otherwise the list position is used as the queue
        // position, which matches because the adapter lists PlayerQueue.getSongs() in order with
        // no header.
        if (!controller.isRadioMode()) {
            PlayerQueue.setPosition(position);
            controller.playCurrent();
        }
    }

    @Override
    public void onPlayerEvent(PlaybackController controller, PlayerEvent event) {
        // Only track and all events change what this list shows.
        if ((event == PlayerEvent.Track || event == PlayerEvent.All) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
}
