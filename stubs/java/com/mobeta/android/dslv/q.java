/*
 * Stand-in: a small working replacement for the drag-sort list library (not served), under the
 * names the app calls. The list takes a drag from one row to another (its controller follows the
 * touch) and hands the drop to its listener, which reorders the rows; the adapter binds a cursor.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

/** A cursor adapter for the drag-sort list: one row layout, columns bound to views by position. */
public class q extends SimpleCursorAdapter {

    public q(Context context, int layout, String[] from, int[] to) {
        super(context, layout, null, from, to, 0);
    }

    public void a(final s binder) {
        setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                return binder.a(view, cursor, columnIndex);
            }
        });
    }
}
