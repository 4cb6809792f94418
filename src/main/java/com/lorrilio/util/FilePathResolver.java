package com.lorrilio.util;

import android.content.Context;

import java.io.File;

/**
 * Turns a stored local path into a file path: absolute paths stay, others are taken relative to
 * the app's files directory (where downloads go).
 */
public final class FilePathResolver {
    private FilePathResolver() {
    }

    public static String resolvePath(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return new File(context.getFilesDir(), path).getAbsolutePath();
    }
}
