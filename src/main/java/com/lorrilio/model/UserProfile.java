package com.lorrilio.model;

/**
 * The signed-in user as the Me screen shows it: user name and server id.
 */
public class UserProfile {

    final String username;

    final long serverId;

    public UserProfile(String username, long serverId) {
        this.username = username;
        this.serverId = serverId;
    }

    public String getUsername() {
        return username;
    }

    public long getServerId() {
        return serverId;
    }
}
