package com.lorrilio.res;

import com.lorrilio.free.app.R;

/**
 * String ids that code names through this holder.
 */
public final class StringIds {

    public static final int trackUnavailable = R.string.track_unavailable;
    public static final int nowPlaying = R.string.now_playing;

    private StringIds() {
    }
}
