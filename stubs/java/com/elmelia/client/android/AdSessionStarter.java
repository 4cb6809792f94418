// Stand-in for the ElmeLia video ad SDK (not served): starts an ad session; there is no ad server to tell.
package com.elmelia.client.android;

import android.content.Context;

final class AdSessionStarter {

    private AdSessionStarter() {
    }

    static void start(Context context, String apiKey) {
    }
}
