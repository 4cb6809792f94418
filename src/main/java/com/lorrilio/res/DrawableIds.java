/*
 * Gives fixed names to the app's drawable resource ids so that code refers to them through these
 * constants.
 */
package com.lorrilio.res;

import com.lorrilio.free.app.R;

/**
 * Drawable ids that code names through this holder.
 */
public final class DrawableIds {

    public static final int defaultArtwork = R.drawable.default_album_grey_big;
    public static final int notificationIcon = R.drawable.app_logo_notification;
    public static final int notificationArtworkPlaceholder = R.drawable.default_album_grey;

    private DrawableIds() {
    }
}
