package com.lorrilio.loader;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.controller.ProgressListener;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.TimedCache;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Fills a TimedCache page by page on a worker thread: from the /v2/ path it names (parameters
 * start and count), or from the local store when the path starts with "download:". The observer
 * hears of each page on the main thread; the progress listener is told which row the user chose.
 */
public abstract class DataLoader<T> {

    public static final int PAGE_SIZE = 20;
    static final String LOCAL_PREFIX = "download:";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final TimedCache<?> cache;
    private final ProgressListener listener;
    private final Type pageType;
    private DataObserver dataObserver;
    private volatile int generation;

    protected DataLoader(TimedCache<?> cache, ProgressListener listener, Class<T> rowType) {
        this.cache = cache;
        this.listener = listener;
        this.pageType = TypeToken.getParameterized(Page.class, rowType).getType();
    }

    public void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    public boolean isLoading() {
        return cache.isLoading();
    }

    /**
     * With fromStart, loads the first page unless fresh rows are there; otherwise loads the next
     * page until the list is complete.
     */
    public void load(boolean fromStart) {
        if (cache.isLoading() || cache.getFragmentName() == null) {
            return;
        }
        if (fromStart) {
            if (cache.hasData() && !cache.isExpired()) {
                notifyObserver();
                return;
            }
            cache.reset();
        } else if (cache.isDataCompletelyRetrieved()) {
            return;
        }
        cache.setLoading(true);
        final int myGeneration = generation;
        final String path = cache.getFragmentName();
        final int start = cache.getStartIndex();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Page<T> page = path.startsWith(LOCAL_PREFIX) ? loadLocal(path.substring(LOCAL_PREFIX.length()))
                    : fetch(path, start);
                if (page != null) {
                    store(page.items);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myGeneration != generation) {
                            return;
                        }
                        cache.setLoading(false);
                        if (page != null) {
                            cache.addPage(page.items, page.total);
                        }
                        notifyObserver();
                    }
                });
            }
        }).start();
    }

    Page<T> fetch(String path, int start) {
        String url = path + (path.indexOf('?') < 0 ? '?' : '&') + "start=" + start + "&count=" + PAGE_SIZE;
        ApiResponse<Page<T>> response = ApiClient.get(url, pageType);
        return response.getStatusCode() == 200 ? response.getData() : null;
    }

    /**
     * The downloaded rows of this loader's kind.
     */
    protected abstract Page<T> loadLocal(String id);

    /**
     * Keeps the loaded rows in the local store.
     */
    protected abstract void store(List<T> rows);

    /**
     * The user chose the row of this entity.
     */
    public void select(long id) {
        if (listener != null) {
            listener.onProgress(id);
        }
    }

    /**
     * Drops the work in progress: its page is not added.
     */
    public void stop() {
        generation++;
        cache.setLoading(false);
    }

    public void reset() {
        stop();
    }

    public void clearData() {
        cache.reset();
        notifyObserver();
    }

    public void destroy() {
        stop();
        dataObserver = null;
    }

    void notifyObserver() {
        if (dataObserver != null) {
            dataObserver.onDataChanged();
        }
    }
}
