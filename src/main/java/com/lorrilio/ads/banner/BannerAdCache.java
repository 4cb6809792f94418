package com.lorrilio.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Banner images kept in the cache directory under their names; the player shows a cached one in
 * place of an ad.
 */
public class BannerAdCache {
    private static BannerAdCache instance;
    private final File directory;

    private BannerAdCache(Context context) {
        directory = new File(context.getCacheDir(), "banners");
    }

    public static synchronized BannerAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdCache(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasBitmap(String name) {
        return new File(directory, name).isFile();
    }

    /**
     * The cached banner of this name, or null when there is none.
     */
    public Bitmap getBitmap(String name) {
        File file = new File(directory, name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
