// Stand-in for the ElmeLia video ad SDK (not served): settings, logging and the on-disk image files of ads.
package com.elmelia.client.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class AdUtils {

    enum TrackingType {
        tvi, tcl
    }

    private static File imageDir;

    private AdUtils() {
    }

    static void init(Context context) {
        imageDir = new File(context.getCacheDir(), "vdo");
    }

    /** Milliseconds between two ad requests. */
    static int getRefreshInterval() {
        return 30000;
    }

    static FileInputStream openImageFile(Context context, String imageUrl) throws IOException {
        return new FileInputStream(new File(imageDir, Integer.toHexString(imageUrl.hashCode())));
    }

    static final class AdLogger {
        private AdLogger() {
        }

        static void debug(Object source, String message) {
            Log.d("VDO", message);
        }

        static void warn(Object source, String message) {
            Log.w("VDO", message);
        }
    }
}
