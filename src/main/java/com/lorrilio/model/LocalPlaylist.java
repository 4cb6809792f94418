package com.lorrilio.model;

/**
 * A playlist the user owns, as kept on the device: its local playlist row and its server id (-1
 * while the server has none).
 */
public class LocalPlaylist {

    private long id;
    private long userId;
    private long playlistId;
    private long serverId;

    public LocalPlaylist(long userId, long playlistId, long serverId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
