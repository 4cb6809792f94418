package com.lorrilio.data;

/**
 * One comment on an album or playlist, as the server sends it.
 */
public class Comment {

    /** The user who wrote a comment, by server id. */
    public static class Author {
        long id;

        public long getId() {
            return id;
        }
    }

    String text;

    String created;

    Author author;

    public String getText() {
        return text;
    }

    public String getCreated() {
        return created;
    }

    public Author getAuthor() {
        return author;
    }
}
