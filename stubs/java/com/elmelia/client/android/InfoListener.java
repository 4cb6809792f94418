// Stand-in for the ElmeLia video ad SDK (not served): a stream that can't seek can't be sought forward.
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {

    private final VideoPlayerView view;

    InfoListener(VideoPlayerView view) {
        this.view = view;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            view.seekableForward = false;
        }
        return false;
    }
}
