package com.lorrilio.fragment;

import android.os.Bundle;

/**
 * A list of songs (a tab's songs, the download queue); newInstance gives it its layouts and the
 * columns each row shows.
 */
public class TopSongsFragment extends TabFragment {

    public static TopSongsFragment newInstance(int fragmentId, int listItemLayoutId, String[] from,
            int[] to, int listHeaderLayoutId, boolean downloadedOnly) {
        Bundle args = new Bundle();
        args.putInt("fragmentId", fragmentId);
        args.putInt("listItemLayoutId", listItemLayoutId);
        args.putStringArray("from", from);
        args.putIntArray("to", to);
        args.putInt("listHeaderLayoutId", listHeaderLayoutId);
        args.putBoolean("isDownloadedOnlyContent", downloadedOnly);
        TopSongsFragment fragment = new TopSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
