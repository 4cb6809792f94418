package com.lorrilio.free.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images by URL off the UI thread and keeps them in memory. loadDrawable returns the cached
 * bitmap at once, or null and later hands the bitmap to the callback on the UI thread.
 */
public class AsyncLoader {
	private static final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	static Bitmap loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
