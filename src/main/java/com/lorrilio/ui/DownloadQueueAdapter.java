/*
 * Loads a song list into its cache and notifies the data observer when it changes. Only the
 * download-queue list is read on a worker thread and published on the main thread; other lists use
 * the inherited loader. A broadcast receiver is kept for the queue listener and must be released
 * through setQueueListener(null) or destroy.
 */
package com.lorrilio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.activity.EntityPair;
import com.lorrilio.controller.HeaderInfo;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.download.DownloadManager;
import com.lorrilio.loader.DataObserver;
import com.lorrilio.loader.SongLoader;
import com.lorrilio.model.Song;
import com.lorrilio.model.TimedCache;
import com.lorrilio.util.ReceiverRegistry;

import java.util.List;

/**
 * Loads a song list into its cache: the download queue (cache key "downloadQueue") from the local
 * store, any other list as songs load. A queue listener hears of every download broadcast.
 */
public class DownloadQueueAdapter extends SongLoader {
    static final String QUEUE_KEY = "downloadQueue";

    /**
     * Tied to the main looper, so cache updates and observer calls run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataObserver observer;
    private HeaderInfo headerInfo;
    private EntityPair entity;
    private BroadcastReceiver queueReceiver;

    public DownloadQueueAdapter(TimedCache<?> cache, ProgressListener listener) {
        super(cache, listener);
    }

    @Override
    public void setDataObserver(DataObserver dataObserver) {
        super.setDataObserver(dataObserver);
        // A copy of the observer is kept here so the queue path can notify it.
        observer = dataObserver;
    }

    public void load() {
        load(true);
    }

    @Override
    public void load(boolean fromStart) {
        // The queue path ignores fromStart and always replaces the whole list.
        if (!QUEUE_KEY.equals(cache.getKey())) {
            super.load(fromStart);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Song> songs = DownloadManager.INSTANCE.getQueuedSongs();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting first keeps the queue from being appended to its old contents;
                        // the list is stored as a single page, with its size as the second
                        // argument.
                        cache.reset();
                        cache.addPage(songs, songs.size());
                        if (observer != null) {
                            observer.onDataChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reloads the list from its start.
     */
    public void refresh() {
        // Clears the current data first, so the list then reloads from empty.
        clearData();
        load(true);
    }

    public void initialize() {
        load(true);
    }

    public void attach(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void detach() {
        headerInfo = null;
    }

    public void setEntity(EntityPair entity) {
        this.entity = entity;
    }

    public void setQueueListener(final QueueListener listener) {
        // The application context is used for both registration and unregistration, so they always
        // pair up.
        Context context = BaseLorrilioApplication.getInstance();
        // Unregistering before registering keeps at most one receiver alive; a null listener only
        // unregisters.
        if (queueReceiver != null) {
            context.unregisterReceiver(queueReceiver);
            queueReceiver = null;
        }
        if (listener != null) {
            queueReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onQueueChanged();
                }
            };
            context.registerReceiver(queueReceiver, ReceiverRegistry.createFilter());
        }
    }

    @Override
    public void destroy() {
        // Releasing the receiver first keeps broadcasts from reaching a destroyed adapter.
        setQueueListener(null);
        super.destroy();
    }
}
