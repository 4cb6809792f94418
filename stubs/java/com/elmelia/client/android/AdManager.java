// Stand-in for the ElmeLia video ad SDK (not served): the queue of fetched banner ads. No ad server is
// reachable, so the queue stays empty and views and clicks are tracked nowhere.
package com.elmelia.client.android;

import android.content.Context;

import java.util.LinkedList;

final class AdManager {

    private static final LinkedList<AdTypes.AdData> ads = new LinkedList<AdTypes.AdData>();

    private AdManager() {
    }

    static synchronized AdTypes.AdData getNextAd(Context context) {
        return ads.poll();
    }

    static void track(AdTypes.AdData ad, AdUtils.TrackingType type) {
    }

    static synchronized void discardAd(AdTypes.AdData ad) {
        ads.remove(ad);
    }
}
