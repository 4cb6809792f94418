package com.lorrilio.util;

/**
 * Makes the absolute address of an image from the relative path the API gives; large asks the
 * server for the big version.
 */
public final class ImageUrlBuilder {

    static final String IMAGE_HOST = "http://www.musicstream.example";

    private ImageUrlBuilder() {
    }

    public static String build(String path, boolean large) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : IMAGE_HOST + path;
        return large ? url + (url.indexOf('?') < 0 ? "?" : "&") + "size=large" : url;
    }
}
