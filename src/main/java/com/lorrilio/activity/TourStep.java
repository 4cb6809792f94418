package com.lorrilio.activity;

/**
 * The steps of the app tour (AppTourActivity).
 */
enum TourStep {
    SELECT_GENRE, PLAYLIST_LIKES, ACCESS_MUSIC, GET_STARTED, SUBSCRIBE, DOWNLOAD_MUSIC
}
