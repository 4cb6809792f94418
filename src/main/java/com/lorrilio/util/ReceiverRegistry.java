package com.lorrilio.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorrilio.subscription.SubscriptionManager;

/**
 * Registers the screens' broadcast receivers for the broadcasts each one handles, and answers the
 * subscription questions that the download buttons ask.
 */
public final class ReceiverRegistry {

    static final String SUBSCRIPTION_STATE_CHANGE = "com.lorrilio.subscription.subsc.state.change";
    static final String UNDER_QUOTA = "com.lorrilio.subscription.under.quota";

    /** Status of a download request: a subscription is needed, or it may go ahead. */
    public static final int STATUS_SUBSCRIBE = 204;
    public static final int STATUS_ALLOWED = 200;

    private ReceiverRegistry() {
    }

    /**
     * The flags a tab's list registers its receivers with: the subscription broadcasts.
     */
    public static int getDefaultFlags() {
        return 1;
    }

    /**
     * The receiver through which an activity follows the subscription state: a change rebuilds its
     * menu (the partner item).
     */
    public static BroadcastReceiver getReceiver(final Activity activity) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.invalidateOptionsMenu();
            }
        };
    }

    /**
     * Asks to download a song (or an album or playlist when the song id is -1): without a
     * subscription the answer is 204 (subscribe); with one the download service is asked to
     * download it and the answer is 200.
     */
    public static int getSubscriptionStatus(Context context, long songId, long albumId, long playlistId) {
        if (!SubscriptionManager.isSubscribed()) {
            return STATUS_SUBSCRIBE;
        }
        Intent intent = new Intent().setClassName(context, "com.lorrilio.service.MusicDownloadService");
        intent.putExtra("com.lorrilio.subscription.command", "com.lorrilio.subscription.command.download");
        intent.putExtra("com.lorrilio.subscription.extra.entity", songId != -1 ? "song" : albumId != -1 ? "album" : "playlist");
        intent.putExtra("com.lorrilio.subscription.extra.track_ids", new long[] {songId});
        intent.putExtra("com.lorrilio.subscription.extra.album_id", albumId);
        intent.putExtra("com.lorrilio.subscription.extra.playlist_id", playlistId);
        context.startService(intent);
        return STATUS_ALLOWED;
    }

    public static String getPrefKey(String name) {
        return "com.lorrilio.pref." + name;
    }

    /**
     * The download broadcasts of the subscription service.
     */
    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        for (String state : new String[] {"enqueued", "started", "complete", "none", "failed", "canceled", "deleted"}) {
            filter.addAction("com.lorrilio.subscription.download." + state);
        }
        return filter;
    }

    public static void startDownloadAnimation(Context context, ImageView icon) {
        Animation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(blink);
    }

    public static void setRegistered(Context context, boolean register, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(SUBSCRIPTION_STATE_CHANGE);
        filter.addAction(UNDER_QUOTA);
        setRegistered(context, register, receiver, filter);
    }

    public static void setConnectivityReceiverRegistered(Context context, boolean register, BroadcastReceiver receiver) {
        setRegistered(context, register, receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The settings follow the subscription state.
     */
    public static void setSettingsReceiverRegistered(Context context, boolean register, BroadcastReceiver receiver) {
        setRegistered(context, register, receiver, new IntentFilter(SUBSCRIPTION_STATE_CHANGE));
    }

    private static void setRegistered(Context context, boolean register, BroadcastReceiver receiver,
            IntentFilter filter) {
        if (receiver == null) {
            return;
        }
        if (register) {
            context.registerReceiver(receiver, filter);
        } else {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // was not registered
            }
        }
    }
}
