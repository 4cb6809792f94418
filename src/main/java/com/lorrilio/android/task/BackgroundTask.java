package com.lorrilio.android.task;

import android.os.AsyncTask;

/**
 * A task that works on a pool thread and hands its result to the main thread.
 */
public abstract class BackgroundTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    public final void start(P... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
