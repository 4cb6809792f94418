package com.lorrilio.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The player screen's main-thread handler. Results of the like calls sent through it refresh the
 * screen's player model.
 */
class PlayerHandler extends Handler {
    private final WeakReference<PlayerActivity> activity;

    PlayerHandler(PlayerActivity activity) {
        this.activity = new WeakReference<PlayerActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PlayerActivity player = activity.get();
        if (player != null && player.playerModel != null) {
            player.playerModel.refresh();
        }
    }
}
