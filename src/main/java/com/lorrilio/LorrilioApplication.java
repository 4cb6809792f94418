/*
 * Application object that wires global behaviour at startup and then reacts to playback, sharing
 * and storage callbacks. onCreate installs a crash handler for non-debuggable builds, initialises
 * AuthManager, registers itself with PlaybackController as both song-share and playback listener,
 * and registers a SubscriptionReceiver for subscription broadcasts. Shared songs and finished
 * radio-stream loads are published through FacebookPermissions with absolute URLs. Ads are allowed
 * only when the subscription feature "Mopub" is enabled. onInitialized posts a low-storage
 * notification that opens DownloadQueueActivity.
 */
package com.lorrilio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorrilio.activity.DownloadQueueActivity;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackListener;
import com.lorrilio.controller.PlayerEvent;
import com.lorrilio.controller.SongShareListener;
import com.lorrilio.crash.CrashHandler;
import com.lorrilio.free.app.FrontPage;
import com.lorrilio.free.app.R;
import com.lorrilio.model.RadioStation;
import com.lorrilio.model.Song;
import com.lorrilio.social.facebook.FacebookPermissions;
import com.lorrilio.subscription.SubscriptionManager;

import java.util.HashMap;
import java.util.Map;

public class LorrilioApplication extends BaseLorrilioApplication  implements
PlaybackListener, SongShareListener
{
    
    /**
     * Static lookup from a device key to an array resource, filled once by the static block when
     * the class loads. Lookups are exact HashMap matches, so case matters: "HSL" is the only
     * upper-case key, and a lower-case "hsl" finds nothing and returns null.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static Map<String, Integer> deviceResourceMap = new HashMap<String, Integer>();
    static {
        deviceResourceMap.put("maxx", R.array.maxx);
        deviceResourceMap.put("intex", R.array.intex);
        deviceResourceMap.put("panasonic", R.array.panasonic);
        deviceResourceMap.put("zen", R.array.zen);
        deviceResourceMap.put("iball", R.array.iball);
        deviceResourceMap.put("hitech", R.array.hitech);
        deviceResourceMap.put("mtech", R.array.mtech);
        deviceResourceMap.put("HSL", R.array.hsl);
    }
    
    private static final String logTag = LorrilioApplication.class
        .getSimpleName();

    private int notificationId;

    SubscriptionReceiver receiver;

    @Override
    public void onCreate() {
        // Runs before the isDebuggable check and before super.onCreate. A release build therefore
        // has CrashHandler installed as the default uncaught-exception handler before any
        // base-class startup code runs.
        loadPackageInfo();
        if (!isDebuggable) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                getApplicationContext()));
        }
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        mainActivityClass = FrontPage.class;
        super.onCreate();

        updatePushPolicy();

        AuthManager.instance.init(this);

        // The same application object is added as both a song-share listener and a playback
        // listener, so shareSong and onPlayerEvent below receive the controller's callbacks.
        PlaybackController controller = PlaybackController.instance;
        controller.addSongShareListener(this);
        controller.addPlaybackListener(this);

        // One receiver instance handles both actions, the under-quota broadcast and the
        // subscription state change.
        receiver = new SubscriptionReceiver(this);
        IntentFilter filter = new IntentFilter(
            "com.lorrilio.subscription.under.quota");
        filter.addAction("com.lorrilio.subscription.subsc.state.change");
        this.registerReceiver(receiver, filter);
    }

    @Override
    @SuppressWarnings("StringBufferReplaceableByString")
    protected final void initAnalytics() {
        // The base analytics setup runs first, then the GCM registration check.
        super.initAnalytics();
        checkGcmRegistration();
     
    }

    @Override
    public final void shareSong(Song song) {
        // Nothing is shared without a server path. A null or empty image URL is passed on
        // unchanged, because only a non-empty one gets the site prefix.
        if (song == null || TextUtils.isEmpty(song.getUrlPath()))
            return;

        // Server paths are relative, so the site base is prepended. For example, a path "/song/5"
        // becomes the base followed by "/song/5".
        String url = "http://www.musicstream.example" + song.getUrlPath();
        String image_url = song.getImageUrl();
        if (!TextUtils.isEmpty(image_url))
            image_url = "http://www.musicstream.example" + image_url;
        FacebookPermissions.publishAction(this, url, image_url, song.getTitle(), "song",
            String.valueOf(song.getServerId()), song.getSubtitle());
    }

    @Override
    public final void onPlayerEvent(PlaybackController controller, PlayerEvent event) {
        // Only the end of a radio-stream load triggers a share, and only when the controller still
        // reports a current station.
        if (event == PlayerEvent.EndedLoadingRadioStream) {
            RadioStation station = controller.getCurrentRadioStation();
            if (station != null)
                FacebookPermissions.publishSimpleAction(this, station.pageUrl,
                    "radiostation", station.stationId, station.stationName);
        }
    }
    
    @Override
    public final boolean shouldShowAds() {
        // The subscription feature check acts as a veto: when "Mopub" is disabled the answer is
        // false, whatever the base class would decide.
        if (!SubscriptionManager.instance
            .isFeatureEnabled("Mopub"))
            return false;

        return super.shouldShowAds();
    }
    @Override
    protected final boolean isUserLoggedIn() {
        return AuthManager.instance.isLoggedIn();
    }

    @Override
    public final void onInitialized() {
        Context context = getApplicationContext();

        // Builds a notification that tells the user storage is low, using the low-storage title
        // and text resources.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
            context);
        builder
            .setSmallIcon(R.drawable.app_logo_notification)
            .setContentTitle(
                context.getString(R.string.low_storage_download_title))
            .setContentText(
                context.getString(R.string.low_storage_download_text));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // DownloadQueueActivity reads this extra and shows its low-storage dialog when the
        // notification is tapped.
        intent.putExtra(
            "com.lorrilio.downloadqueueactivity.show.low.storage.dialog",
            true);

        intent.setClass(context, DownloadQueueActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
        // intent before a new one is created.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
            0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment gives each call its own id (0, then 1, then 2), so repeated calls add
        // separate notifications instead of replacing one.
        notificationManager.notify(notificationId++, builder.build());
    }

   
}
