// Stand-in for the ElmeLia video ad SDK (not served): a prepared video becomes playable in VideoPlayerView
// (state 2, "prepared"), seeks to a pending position and starts when playing was asked for (state 3).
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final VideoPlayerView view;

    PreparedListener(VideoPlayerView view) {
        this.view = view;
    }

    public void onPrepared(MediaPlayer mp) {
        view.currentState = 2;
        view.pausable = true;
        view.seekableForward = true;
        if (view.onPreparedListener != null) {
            view.onPreparedListener.onPrepared(mp);
        }
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        if (view.seekPosition != 0) {
            view.seekTo(view.seekPosition);
        }
        if (view.targetState == 3) {
            view.start();
        }
    }
}
