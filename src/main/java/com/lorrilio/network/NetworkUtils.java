/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, turns
 * network type and subtype codes into names, and holds four rate values that are read through
 * getters. The wifi, mobile and streaming checks each read the active network afresh through
 * activeNetwork, so none of them caches a result.
 */
package com.lorrilio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's network as the screens and the player ask for it, and the stream and
 * file download rates that the player measures.
 */
public final class NetworkUtils {

    /**
     * Each of the four rate fields stays 0 until it is assigned, and its getter returns the stored
     * value without any conversion.
     */
    private static int bitrate;
    private static int averageBitrate;
    private static int fileDownloadKbps;
    private static int averageFileDownloadKbps;

    private NetworkUtils() {
    }

    /**
     * Returns null both when the connectivity service is missing and when no network is active;
     * every caller treats null as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOffline(Context context) {
        return !isConnected(context);
    }

    /**
     * The app's offline mode: only downloaded music is shown (My Downloads turns it on).
     */
    public static boolean isOfflineMode(Context context) {
        return com.lorrilio.activity.OfflineMode.enabled;
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // All three checks must pass, so an active Wi-Fi network that is still connecting gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Streaming needs a connection; on a mobile network only when the settings allow it.
     */
    public static boolean canStream(Context context) {
        // Because && binds tighter than ||, Wi-Fi always allows streaming, and a mobile network
        // allows it only while the "streamOnWifiOnly" preference is false; on mobile with that
        // preference true the result is false.
        return isOnWifi(context) || isMobileNetwork(context)
            && !com.lorrilio.util.PreferenceStore.getBoolean(context, "streamOnWifiOnly");
    }

    public static String getDetailedNetworkType() {
        Context context = com.lorrilio.BaseLorrilioApplication.getInstance();
        // Uses the application instance rather than a caller's context, so it gives "none" both
        // before that instance exists and when no network is active.
        NetworkInfo info = context == null ? null : activeNetwork(context);
        // Joins type and subtype names with a slash.
        return info == null ? "none" : info.getTypeName() + "/" + info.getSubtypeName();
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Only five subtypes have names here; any other code, such as NETWORK_TYPE_HSDPA, falls
     * through to "UNKNOWN".
     */
    public static String getNetworkSubtypeName(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    public static int getBitrate() {
        return bitrate;
    }

    public static int getAverageBitrate() {
        return averageBitrate;
    }

    public static int getFileDownloadKbps() {
        return fileDownloadKbps;
    }

    public static int getAverageFileDownloadKbps() {
        return averageFileDownloadKbps;
    }
}
