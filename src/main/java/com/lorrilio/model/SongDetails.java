package com.lorrilio.model;

/**
 * What the player loads about the playing song: the song as the server has it now and the user's
 * like status for it (1 like, -1 dislike, 0 none).
 */
public class SongDetails {
    private final Song song;
    private final int likeStatus;

    public SongDetails(Song song, int likeStatus) {
        this.song = song;
        this.likeStatus = likeStatus;
    }

    public Song getSong() {
        return song;
    }

    public int getLikeStatus() {
        return likeStatus;
    }
}
