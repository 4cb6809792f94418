package com.lorrilio.model;

/**
 * A logged-in session as the server calls see it: the user's server id and token.
 */
public class UserSession {

    private final long id;
    private final String token;

    public UserSession(long id, String token) {
        this.id = id;
        this.token = token;
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
