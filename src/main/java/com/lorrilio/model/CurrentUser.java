package com.lorrilio.model;

/**
 * The logged-in user: server id, name, photo and the token the /v2/ API hands out at login.
 */
public class CurrentUser {

    private long id;
    private String name;
    private String photoUrl;
    private String token;

    public CurrentUser(long id, String name, String photoUrl, String token) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
        this.token = token;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getToken() {
        return token;
    }
}
