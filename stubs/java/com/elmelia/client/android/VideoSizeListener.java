// Stand-in for the ElmeLia video ad SDK (not served): takes a new video size into VideoPlayerView.
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    private final VideoPlayerView view;

    VideoSizeListener(VideoPlayerView view) {
        this.view = view;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        view.videoWidth = width;
        view.videoHeight = height;
        if (width != 0 && height != 0) {
            view.getHolder().setFixedSize(width, height);
        }
    }
}
