// Stand-in for the ElmeLia video ad SDK (not served): keeps the app key and the listener, and passes the
// ad events that VDOView reports on to that listener.
package com.elmelia.client.android;

import android.content.Context;

public final class VDO {

    public interface AdEventListener {
        void adShown(int type);

        void noAdsAvailable(int type, int willShowAgainAfter);
    }

    private static String apiKey;

    private static AdEventListener listener;

    private VDO() {
    }

    public static void initialize(String key, Context context) {
        apiKey = key;
    }

    public static boolean isInitialized(Context context) {
        return apiKey != null;
    }

    public static String getApiKey(Context context) {
        return apiKey;
    }

    public static void setListener(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    public static void adShown(int type) {
        if (listener != null) {
            listener.adShown(type);
        }
    }

    public static void noAdsAvailable(int type, int willShowAgainAfter) {
        if (listener != null) {
            listener.noAdsAvailable(type, willShowAgainAfter);
        }
    }
}
