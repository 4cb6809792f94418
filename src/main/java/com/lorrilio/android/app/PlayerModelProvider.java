package com.lorrilio.android.app;

import com.lorrilio.model.LikeStatus;

/**
 * A screen that owns the player model its fragments share.
 */
public interface PlayerModelProvider {
    LikeStatus getPlayerModel();

    void onPlayerModelReady(LikeStatus playerModel);
}
