package com.lorrilio;

import com.lorrilio.free.app.R;

/**
 * Views of the album and playlist pages that code names through this holder: the list's container
 * and the views of a track row (the ids go to the row and its drop-down as tags).
 */
public final class ListViewIds {

    public static final int fragmentContainer = R.id.trackList;
    public static final int rowLocalId = R.id.rowLayout;
    public static final int rowTitle = R.id.title;
    public static final int rowSinger = R.id.singerNames;
    public static final int rowLikesCount = R.id.likeCount;
    public static final int rowImage = R.id.icon;
    public static final int rowServerId = R.id.dropDownMenuImageView;

    private ListViewIds() {
    }
}
