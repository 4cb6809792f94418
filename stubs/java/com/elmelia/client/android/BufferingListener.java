// Stand-in for the ElmeLia video ad SDK (not served): keeps VideoPlayerView's buffered percentage.
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    private final VideoPlayerView view;

    BufferingListener(VideoPlayerView view) {
        this.view = view;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        view.bufferPercentage = percent;
    }
}
