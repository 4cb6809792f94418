/*
 * Callback through which a song's changed like status is reported.
 */
package com.lorrilio.model;

public interface SongChangeListener {
    void onLikeStatusChanged(LikeStatus likeStatus);
}
