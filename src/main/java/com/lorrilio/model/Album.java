package com.lorrilio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An album as the /v2/ API sends it and the album table stores it: id is the local row id,
 * serverId the catalogue id. A list header (a tab's album) carries only a subtitle and counts.
 */
public class Album {

    private long id;
    private long serverId;
    private String name;
    private String subtitle;
    private String imagePath;
    private long likesCount;
    private List<Song> songs = new ArrayList<Song>();
    private transient int queuedCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public int getSize() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * Only an album whose songs are all known is kept in the cache.
     */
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
