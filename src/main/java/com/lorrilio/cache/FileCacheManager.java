package com.lorrilio.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Files cached on disk under a directory, one file per URL (named by the URL's hash).
 */
public class FileCacheManager {
    private final File directory;

    public FileCacheManager(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    private File getFile(String url) {
        return new File(directory, String.valueOf(url.hashCode()));
    }

    /**
     * The cached copy of url, or null when there is none.
     */
    public FileInputStream openCachedFile(String url) {
        File file = getFile(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
