package com.lorrilio.util;

import android.content.Context;

/**
 * Counts the started screens: a session runs from the first start to the last stop, and its
 * start and end go to the usage log.
 */
public final class SessionTracker {

    private static int started;

    private SessionTracker() {
    }

    public static synchronized void startSession(Context context) {
        if (started++ == 0) {
            AnalyticsLogger.instance.logEvent("session_start");
        }
    }

    public static synchronized void endSession(Context context) {
        if (started > 0 && --started == 0) {
            AnalyticsLogger.instance.logEvent("session_end");
        }
    }
}
