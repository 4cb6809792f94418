package com.lorrilio.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.free.app.R;

/**
 * The now-playing action grid: like, dislike, download, share and add to playlist, each a button
 * that reports its clicks to the fragment. The download button's icon and label are handed to the
 * fragment and its download receiver, which show the download state on them.
 */
class ActionAdapter extends BaseAdapter {
    private static final int[] LAYOUTS = {R.layout.np_song_like, R.layout.np_song_dislike,
            R.layout.np_song_download, R.layout.np_song_share, R.layout.np_song_add};

    private final NowPlayingFragment fragment;
    private final Activity activity;
    private final View[] views = new View[LAYOUTS.length];

    ActionAdapter(NowPlayingFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return LAYOUTS.length;
    }

    @Override
    public Object getItem(int position) {
        return LAYOUTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (views[position] == null) {
            View view = LayoutInflater.from(activity).inflate(LAYOUTS[position], parent, false);
            view.setOnClickListener(fragment);
            if (LAYOUTS[position] == R.layout.np_song_download) {
                fragment.downloadButton = view;
                fragment.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
                fragment.downloadLabel = (TextView) view.findViewById(R.id.download_label);
                if (fragment.downloadReceiver != null) {
                    fragment.downloadReceiver.statusIcon = fragment.downloadIcon;
                    fragment.downloadReceiver.statusText = fragment.downloadLabel;
                }
                NowPlayingFragment.updateDownloadButton(activity, fragment.downloadIcon, fragment.downloadLabel);
            }
            views[position] = view;
        }
        return views[position];
    }
}
