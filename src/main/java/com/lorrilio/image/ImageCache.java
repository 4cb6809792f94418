package com.lorrilio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoded images in memory and their files on disk (a directory of the app's cache), by URL.
 */
public class ImageCache {

    private final File directory;
    private LruCache<String, Bitmap> memory;

    public ImageCache(Context context, String name) {
        directory = new File(context.getCacheDir(), name);
    }

    /**
     * Sets the memory part's size in bytes.
     */
    public void init(Context context, int memoryBytes) {
        directory.mkdirs();
        memory = new LruCache<String, Bitmap>(Math.max(1, memoryBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    File fileFor(String url) {
        return new File(directory, Integer.toHexString(url.hashCode()));
    }

    public Bitmap get(String url) {
        Bitmap bitmap = memory == null ? null : memory.get(url);
        if (bitmap == null) {
            File file = fileFor(url);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null && memory != null) {
                    memory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Keeps the downloaded bytes on disk and their image in memory.
     */
    public void put(String url, byte[] data, Bitmap bitmap) {
        if (memory != null) {
            memory.put(url, bitmap);
        }
        try {
            FileOutputStream out = new FileOutputStream(fileFor(url));
            out.write(data);
            out.close();
        } catch (IOException e) {
            // kept in memory only
        }
    }
}
