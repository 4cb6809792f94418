/*
 * Static helpers that build intents for the app's screens and start them from the given activity
 * or context. Most screens are named through intentFor by class name under com.lorrilio.activity;
 * home uses a different class. Screens whose answer matters are started for a result, so the
 * answer comes back in the caller's onActivityResult under the matching request code.
 */
package com.lorrilio.controller;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrilio.AuthManager;

/**
 * Opens the app's screens, each with the extras that the screen reads.
 */
public final class Navigator {

    /**
     * Request code for the playlist editor. It differs from ArtistNavigator's 9999 and 10005, so a
     * caller's onActivityResult can tell the results apart.
     */
    static final int REQUEST_PLAYLIST_EDIT = 10006;

    private Navigator() {
    }

    static Intent intentFor(Context context, String screen) {
        // An explicit intent for a class in the calling context's own package. The class is
        // resolved only when the intent is started, so a wrong screen name fails at startActivity,
        // not here.
        return new Intent().setClassName(context, "com.lorrilio.activity." + screen);
    }

    /**
     * Home is the application's main activity; with clearTop the screens above it close.
     */
    public static void openHome(Activity activity, boolean clearTop) {
        Intent intent = new Intent().setClassName(activity, "com.lorrilio.free.app.FrontPage");
        if (clearTop) {
            // With CLEAR_TOP, the activities above an existing FrontPage in the task are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static void openHome(Activity activity) {
        openHome(activity, false);
    }

    public static void openCurrentPlayingSong(Activity activity) {
        activity.startActivity(intentFor(activity, "PlayerActivity"));
    }

    /**
     * The player is brought up before a radio or queue starts playing in it.
     */
    public static void prepareForPlayback(Activity activity) {
        openCurrentPlayingSong(activity);
    }

    public static void openRadioStations(Activity activity) {
        activity.startActivity(intentFor(activity, "RadioStationsActivity"));
    }

    public static void showMyDownloads(Activity activity) {
        activity.startActivity(intentFor(activity, "MyDownloadsActivity"));
    }

    public static void showNetworkError(Activity activity) {
        activity.startActivity(intentFor(activity, "NoConnectionActivity"));
    }

    /**
     * Without a connection the no-connection screen is the prompt; online it is the subscription
     * selection.
     */
    public static void showSubscriptionPrompt(Activity activity, boolean offline) {
        if (offline) {
            showNetworkError(activity);
        } else {
            showSubscribeScreen(activity);
        }
    }

    public static void showSubscriptionPrompt(Activity activity) {
        showSubscriptionPrompt(activity, false);
    }

    public static void showSubscribeScreen(Activity activity) {
        openSubscriptionSelection(activity, "com.lorrilio.subscription.type.default", "prompt");
    }

    public static void openSubscriptionSelection(Context context, String type, String source) {
        Intent intent = intentFor(context, "SelectSubscriptionActivity");
        intent.putExtra("com.lorrilio.subscription.type", type);
        intent.putExtra("com.lorrilio.subscripion.source", source);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSubscriptionPreferences(Activity activity) {
        activity.startActivity(intentFor(activity, "SubscriptionPreferenceActivity"));
    }

    /**
     * The Facebook welcome: the login screen.
     */
    public static void showWelcome(Activity activity) {
        activity.startActivity(intentFor(activity, "LoginActivity"));
    }

    public static void openMarket(Activity activity) {
        try {
            // The market: URI needs a store app to handle it. When none is installed, the
            // ActivityNotFoundException leads to the store's web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void search(Activity activity, String query) {
        Intent intent = intentFor(activity, "SearchResultsActivity");
        // Built like a system search intent, with ACTION_SEARCH and the query under
        // SearchManager.QUERY, so the results screen can read both kinds the same way.
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        activity.startActivity(intent);
    }

    public static void openPlaylistEdit(Activity activity, String name, long playlistId, long[] trackIds) {
        Intent intent = intentFor(activity, "PlaylistEditActivity");
        intent.putExtra("title", name);
        intent.putExtra("id", playlistId);
        // The editor also gets the signed-in user's server id, read at call time.
        intent.putExtra("userServerId", AuthManager.instance.getUserServerId());
        intent.putExtra("trackIds", trackIds);
        activity.startActivityForResult(intent, REQUEST_PLAYLIST_EDIT);
    }

    /**
     * Opens an album or playlist page by its server id; downloadedOnly shows only its downloaded
     * songs.
     */
    public static void openEntity(Activity activity, String entityType, long serverId,
            boolean downloadedOnly) {
        // Any entity type other than exactly "album" opens the playlist page. The type is passed
        // on as well, so the page knows what it shows.
        Intent intent = intentFor(activity, "album".equals(entityType) ? "AlbumActivity" : "PlaylistActivity");
        intent.putExtra("entityType", entityType);
        intent.putExtra("serverId", serverId);
        intent.putExtra("downloadedOnly", downloadedOnly);
        activity.startActivity(intent);
    }
}
