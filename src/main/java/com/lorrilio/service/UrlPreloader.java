/*
 * Downloads and decodes one artwork image on a background thread, then hands the resulting bitmap,
 * or null, to the service's notification on the main thread.
 */
package com.lorrilio.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lorrilio.util.ImageUrlBuilder;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the playing track's artwork in the background and shows it in the service's notification.
 */
class UrlPreloader extends AsyncTask<String, Void, Bitmap> {
    private final BaseMusicService service;

    UrlPreloader(BaseMusicService service) {
        this.service = service;
    }

    /**
     * Like any AsyncTask, an instance can be executed only once, so each load needs a new
     * instance.
     */
    void startLoading(String[] urls) {
        execute(urls);
    }

    void cancelLoading() {
        cancel(true);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is used.
            InputStream in = new URL(ImageUrlBuilder.build(urls[0], false)).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure yields null, so the notification is still shown, without artwork.
            return null;
        }
    }

    /**
     * After cancelLoading, AsyncTask does not call this method, so a cancelled load never updates
     * the notification.
     */
    @Override
    protected void onPostExecute(Bitmap artwork) {
        service.showNotification(artwork);
    }
}
