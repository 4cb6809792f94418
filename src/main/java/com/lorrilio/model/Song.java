package com.lorrilio.model;

import android.text.TextUtils;

/**
 * A track as the /v2/ API sends it and the track table stores it. id is the local row id,
 * serverId the catalogue id; paths are relative to the site and the API host.
 */
public class Song implements SongHolder {

    private long id;
    private long serverId;
    private String title;
    private String albumName;
    private String artist;
    private long duration;
    private long likesCount;
    private String urlPath;
    private String imagePath;
    private String streamUrl;
    private String localPath;
    private long size;
    private int downloadPermission;
    private boolean downloadQueued;
    private transient boolean streaming;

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

    /**
     * The key under which repositories and shares name the song.
     */
    public String getKey() {
        return "song/" + serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The line shown under the title: the album, else the artist.
     */
    public String getSubtitle() {
        return TextUtils.isEmpty(albumName) ? artist : albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getImageUrl() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * The address played: the downloaded file when there is one, else the stream.
     */
    public String getUrl() {
        return TextUtils.isEmpty(localPath) ? streamUrl : localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDownloadPermission() {
        return downloadPermission;
    }

    public void setDownloadPermission(int downloadPermission) {
        this.downloadPermission = downloadPermission;
    }

    public boolean isDownloadQueued() {
        return downloadQueued;
    }

    public void setDownloadQueued(boolean downloadQueued) {
        this.downloadQueued = downloadQueued;
    }

    /**
     * A song plays when it has a stream or a downloaded file.
     */
    public boolean isPlayable() {
        return !TextUtils.isEmpty(getUrl());
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    @Override
    public Song getSong() {
        return this;
    }
}
