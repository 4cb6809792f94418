/*
 * Fills the song info layout with the title, artist, album, formatted length and like count of the
 * track the PlaybackController reports. When the host's player model holds details for a song with
 * the same server id, the song from those details is shown instead. The view is redrawn on each
 * resume and on each refresh call. The host activity must implement PlayerModelProvider.
 */
package com.lorrilio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilio.android.app.PlayerModelProvider;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.free.app.R;
import com.lorrilio.model.LikeStatus;
import com.lorrilio.model.Song;
import com.lorrilio.util.TimeFormatter;

/**
 * The player's song info tab: title, artist, album, length and likes of the playing song, taken
 * from the details the player model loaded when it has them.
 */
public class SongInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        View view = getView();
        // refresh can be called before the view exists or after it is gone, and then there are no
        // text views to fill.
        if (view == null) {
            return;
        }
        // This is null when nothing plays, and every field below is then set to an empty string.
        Song song = PlaybackController.instance.getCurrentTrack();
        LikeStatus model = ((PlayerModelProvider) getActivity()).getPlayerModel();
        // Matching on the server id keeps the loaded details of one track from being shown for
        // another.
        if (model != null && model.getSongDetails() != null && song != null
                && model.getSongDetails().getSong().getServerId() == song.getServerId()) {
            song = model.getSongDetails().getSong();
        }
        ((TextView) view.findViewById(R.id.song_info_title)).setText(song != null ? song.getTitle() : "");
        ((TextView) view.findViewById(R.id.song_info_artist)).setText(song != null ? song.getArtist() : "");
        ((TextView) view.findViewById(R.id.song_info_album)).setText(song != null ? song.getAlbumName() : "");
        ((TextView) view.findViewById(R.id.song_info_duration)).setText(
                song != null ? TimeFormatter.format((int) song.getDuration()) : "");
        ((TextView) view.findViewById(R.id.song_info_likes)).setText(
                song != null ? String.valueOf(song.getLikesCount()) : "");
    }
}
