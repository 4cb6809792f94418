package com.lorrilio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of songs (a tab's songs, the download queue, the liked tracks); id is the local
 * track list it is stored under.
 */
public class QueueItem {

    private long id;
    private String subtitle;
    private List<Song> songs = new ArrayList<Song>();
    private int queuedCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public List<Song> getEntries() {
        return songs;
    }

    public int getSize() {
        return songs.size();
    }

    public boolean isCacheable() {
        return getSize() > 0;
    }

    public int getQueuedCount() {
        return queuedCount;
    }

    public void setQueuedCount(int queuedCount) {
        this.queuedCount = queuedCount;
    }
}
