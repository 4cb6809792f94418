/*
 * Gives fixed names to view resource ids used by the pager tabs and by the notification layouts,
 * so code refers to them through these constants.
 */
package com.lorrilio.res;

import com.lorrilio.free.app.R;

/**
 * View ids that code names through this holder.
 */
public final class ViewIds {

    public static final int viewPager = R.id.view_pager;
    public static final int tabScroll = R.id.tab_scroll;
    public static final int tabTitle = R.id.title;
    public static final int notificationArtwork = R.id.notification_artwork;
    public static final int notificationTitle = R.id.notification_title;
    public static final int notificationArtist = R.id.notification_artist;
    public static final int notificationIcon = R.id.icon;
    /**
     * Shares R.id.title with tabTitle, so both names resolve to the same id and differ only in
     * which layout they are looked up in.
     */
    public static final int notificationHeader = R.id.title;
    public static final int notificationMessage = R.id.description;

    private ViewIds() {
    }
}
