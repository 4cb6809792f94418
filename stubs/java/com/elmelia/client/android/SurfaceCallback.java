// Stand-in for the ElmeLia video ad SDK (not served): opens the video once VideoPlayerView's surface exists
// and lets the player go with it.
package com.elmelia.client.android;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

    private final VideoPlayerView view;

    SurfaceCallback(VideoPlayerView view) {
        this.view = view;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        view.surfaceHolder = holder;
        view.openVideo();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        view.surfaceHolder = null;
        view.stopPlayback();
    }
}
