package com.lorrilio.activity;

import android.view.MotionEvent;
import android.view.View;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.free.app.R;

/**
 * The embedded player's clicks: its play/pause button toggles playback, the rest opens the player
 * screen. A touch shows the player pressed.
 */
class EmbeddedPlayerListener implements View.OnClickListener, View.OnTouchListener {

    private final ActivityDelegate delegate;

    EmbeddedPlayerListener(ActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.slick_play_pause) {
            PlaybackController.instance.togglePlayPause();
            delegate.updatePlayPauseIcon();
        } else if (delegate.activity != null) {
            delegate.openPlayerScreen();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
        return false;
    }
}
