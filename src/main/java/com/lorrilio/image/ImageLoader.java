/*
 * Puts images from URLs into ImageViews. displayImage records each view's latest URL, shows a
 * cached bitmap at once or else the default image, and queues download on a lazily created
 * two-thread pool. download fetches and shrinks the image and stores it in the ImageCache, and the
 * main thread applies it only if the view still wants that URL.
 */
package com.lorrilio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorrilio.BaseLorrilioApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews: from the cache when there, else downloaded on worker
 * threads and scaled to the loader's size. The default image stands in meanwhile and on failure;
 * while paused (a list flinging) views get the default image only.
 */
public class ImageLoader {

    private final int size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache cache;
    private int defaultImage;
    private boolean paused;
    private ExecutorService executor;
    /** The URL each view shows last, so a late image goes only where it still belongs. */
    private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context, int size) {
        this.size = size;
    }

    public void setImageCache(BaseLorrilioApplication application, ImageCache cache) {
        this.cache = cache;
    }

    public void setDefaultImage(int resId) {
        defaultImage = resId;
    }

    public void initialize() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void displayImage(final String url, final ImageView view) {
        if (view == null) {
            return;
        }
        // Recorded before the cache check, so a download still running for the view's previous URL
        // no longer matches and is dropped.
        requests.put(view, url);
        Bitmap cached = cache == null || url == null ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultImage != 0) {
            view.setImageResource(defaultImage);
        }
        // A null URL or a paused loader leaves the default image showing, and the request stays
        // recorded without a download, so the caller must display again after resuming.
        if (url == null || paused) {
            return;
        }
        // Creates the pool on first use, or again after release.
        initialize();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Views may only be touched on the main thread, so the result is handed back
                // through the main looper's handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may show another row's image by now
                        if (bitmap != null && url.equals(requests.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    Bitmap download(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the width after the next doubling stays at least size.
            // With outWidth 1000 and size 200 it goes to 2, then 4 (width 250), and stops before 8
            // (125). A size of zero or less keeps full resolution.
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Only bytes that decoded are cached, so an undecodable reply isn't written to disk.
            if (bitmap != null && cache != null) {
                cache.put(url, data, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
