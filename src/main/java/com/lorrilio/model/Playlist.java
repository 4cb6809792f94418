/*
 * Holds a playlist's owner, description, privacy and two date strings on top of the album fields.
 * The dates stay as text until read, when one shared parser turns them into Calendar objects.
 */
package com.lorrilio.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A playlist: an album with an owner, a description, a privacy ("public" or "private") and its
 * dates, which the API sends as "yyyy-MM-dd'T'HH:mm:ss" text.
 */
public class Playlist extends Album {

    private long userId;
    private String description;
    private String privacy;
    /**
     * Kept as raw text, so a malformed value is not rejected when set; getCreatedDate parses it on
     * every call and gives null instead.
     */
    private String created;
    private String modified;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public Calendar getCreatedDate() {
        return parse(created);
    }

    public void setCreatedDate(String created) {
        this.created = created;
    }

    public Calendar getModifiedDate() {
        return parse(modified);
    }

    public void setModifiedDate(String modified) {
        this.modified = modified;
    }

    private static Calendar parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // A new SimpleDateFormat on each call keeps the parser unshared between threads, and
            // Locale.US keeps the number parsing independent of the device language.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text));
            return calendar;
        } catch (ParseException e) {
            // Unparseable text gives the same null as a missing value.
            return null;
        }
    }
}
