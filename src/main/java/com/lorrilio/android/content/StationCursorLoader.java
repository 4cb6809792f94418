/*
 * Loads a cursor from the row binder on the loader's background thread, and forces a fresh load
 * each time loading starts. setRowBinder must be called before the first load.
 */
package com.lorrilio.android.content;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads, in the background, the cursor its row binder gives (the stored radio stations).
 */
public class StationCursorLoader extends AsyncTaskLoader<Cursor> {
    private CursorRowBinder rowBinder;

    public StationCursorLoader(Context context) {
        super(context);
    }

    public void setRowBinder(CursorRowBinder rowBinder) {
        this.rowBinder = rowBinder;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = rowBinder.getCursor();
        // Counting makes a lazily filled cursor run its query here, off the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
