/*
 * Holds shared constants: the package and service names, the preferences file name, the server API
 * endpoints, and two connection timeouts.
 */
package com.lorrilio.free.app;

public class Constants
{
    public static final String						PACKAGE_NAME	= "com.lorrilio.free.app";
    /**
     * Built from the package name, giving "com.lorrilio.free.app.IMusicService".
     */
    public static final String						SERVICE_NAME	= PACKAGE_NAME + ".IMusicService";
    /**
     * Opened with MODE_PRIVATE to read APP_TYPE and the FlurryAgent keys.
     */
    public static final String						PREF_FILE_NAME	= "PrefFile";

    public static final String						TOP_SONGS		= "http://apps.musicservice.example/api/v1/topsongs";
    public static final String						PLAYLIST_URL	= "http://apps.musicservice.example/api/v1/smartlists";
    /**
     * Unlike most endpoints, this one and the album, radio and video URLs end in a slash, so an
     * identifier can be appended as the last path segment.
     */
    public static final String						LIST_PLAYLIST	= "http://apps.musicservice.example/api/v1/smartlist/list/";
    public static final String						ALBUM_URL_A		= "http://apps.musicservice.example/api/v1/album/details/";
    public static final String						RADIO_API		= "http://apps.musicservice.example/api/v1/radio/song/";
    public static final String						CATEGORIES_URL	= "http://apps.musicservice.example/api/v1/categories";

    /**
     * The login and registration endpoints use HTTPS, while every other endpoint here uses plain
     * HTTP.
     */
    public static final String						LOGIN_URL		= "https://apps.musicservice.example/api/v1/user/authenticate";
    public static final String						REGISTER		= "https://apps.musicservice.example/api/v1/user/registerappuser";

    public static final String						SEARCH_URL		= "http://apps.musicservice.example/api/v1/search";
    public static final String						SEARCH_ALBUMS	= "http://apps.musicservice.example/api/v1/search/album";
    public static final String						SEARCH_PLAYLISTS	= "http://apps.musicservice.example/api/v1/search/smartlist";
    public static final String						SEARCH_SONGS	= "http://apps.musicservice.example/api/v1/search/song";
    /**
     * The read timeout (95000) is longer than the connect timeout (60000).
     */
    public static final Integer						READ_TIMEOUT	= 95000;
    public static final Integer						CONNECT_TIMEOUT	= 60000;
    public static final String						SEARCH_VIDEO	= "http://apps.musicservice.example/api/v1/video/";
    public static final String						EXCLUSIVE_URL	= "http://apps.musicservice.example/api/v1/album/exclusive/hindi";
}
