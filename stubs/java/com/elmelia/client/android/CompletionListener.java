// Stand-in for the ElmeLia video ad SDK (not served): marks the video played out (state 5) and tells
// VideoPlayerView's listener.
package com.elmelia.client.android;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final VideoPlayerView view;

    CompletionListener(VideoPlayerView view) {
        this.view = view;
    }

    public void onCompletion(MediaPlayer mp) {
        view.currentState = 5;
        view.targetState = 5;
        if (view.onCompletionListener != null) {
            view.onCompletionListener.onCompletion(mp);
        }
    }
}
