package com.lorrilio.model;

/**
 * A user as the /v2/ API sends it beside lists and comments: server id, name and photo, the last
 * two as small objects ({"name":{"value":..},"photo":{"url":..}}).
 */
public class UserInfo {

    private long id;
    private Name name;
    private Photo photo;

    public long getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public static class Name {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
