package com.lorrilio.res;

import com.lorrilio.free.app.R;

/**
 * Layout ids that code names through this holder.
 */
public final class LayoutIds {

    public static final int playerNotification = R.layout.player_notification;
    public static final int notificationWithHeader = R.layout.push_notification;
    public static final int notificationWithoutHeader = R.layout.push_notification_no_title;

    private LayoutIds() {
    }
}
