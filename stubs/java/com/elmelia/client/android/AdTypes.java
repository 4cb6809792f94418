// Stand-in for the ElmeLia video ad SDK (not served): the data of one banner ad.
package com.elmelia.client.android;

final class AdTypes {

    private AdTypes() {
    }

    static final class AdData {
        String imageUrl;

        String clickUrl;

        long remainingTime;
    }
}
