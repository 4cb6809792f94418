package com.lorrilio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;


/**
 * The app's usage events and screens. The analytics service itself isn't part of this build, so
 * the events are written to the log.
 */
public final class AnalyticsLogger {

    public static final AnalyticsLogger instance = new AnalyticsLogger();

    private static final String TAG = "Analytics";

    private AnalyticsLogger() {
    }

    public void init(Context context) {
        logEvent("app_start", context.getPackageName());
    }

    /** No analytics session to start: the events go to the log. */
    public void start() {
    }

    public void logEvent(String event, String... params) {
        record(params.length == 0 ? event : event + " " + TextUtils.join(",", params));
    }

    public void logEvent(String event, JSONObject properties) {
        record(event + " " + properties);
    }

    public void logScreen(String screen) {
        record("screen " + screen);
    }

    public void logSearch(String query, boolean suggested, boolean voice) {
        logEvent("search", query, String.valueOf(suggested), String.valueOf(voice));
    }

    public void trackCategorySelected(String category) {
        logEvent("category_selected", category);
    }

    public void logTabSelected(String tab) {
        logEvent("tab_selected", tab);
    }

    public void trackPushNotification(String label, long serverId) {
        logEvent("push_opened", label, String.valueOf(serverId));
    }

    /**
     * Where the push registration is kept, under getStoreKey().
     */
    public RegistrationStore getRegistrationStore() {
        return RegistrationStore.instance;
    }

    public String getStoreKey() {
        return "gcm";
    }

    public static void logPlaylistPlayed(String name, long id, String modified, String created) {
        instance.logEvent("playlist_played", name, String.valueOf(id), modified, created);
    }

    public static void logAlbumPlayed(String name, long id) {
        instance.logEvent("album_played", name, String.valueOf(id));
    }

    private void record(String entry) {
        Log.d(TAG, entry);
    }
}
