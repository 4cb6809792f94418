package com.lorrilio.android.content;

import android.database.Cursor;

/**
 * Gives a cursor loader the rows it loads.
 */
public interface CursorRowBinder {
    Cursor getCursor();
}
