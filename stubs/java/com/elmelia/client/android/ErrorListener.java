// Stand-in for the ElmeLia video ad SDK (not served): puts VideoPlayerView in its error state (-1) and
// tells its listener.
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    private final VideoPlayerView view;

    ErrorListener(VideoPlayerView view) {
        this.view = view;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        view.currentState = -1;
        view.targetState = -1;
        if (view.onErrorListener != null) {
            return view.onErrorListener.onError(mp, what, extra);
        }
        return true;
    }
}
