/*
 * Gives fixed layout ids for the tab indicator and the album or playlist screen; album and
 * playlist rows share one row layout, and their headers share one header layout.
 */
package com.lorrilio;

import com.lorrilio.free.app.R;

/**
 * Layouts of the tabbed screens that code names through this holder.
 */
public final class TabLayoutIds {

    public static final int indicator = R.layout.tab_indicator;
    public static final int activityLayout = R.layout.activity_album_or_playlist;
    public static final int albumRow = R.layout.list_item_track;
    public static final int playlistRow = R.layout.list_item_track;
    public static final int albumHeader = R.layout.list_header_top_songs;
    public static final int playlistHeader = R.layout.list_header_top_songs;

    private TabLayoutIds() {
    }
}
