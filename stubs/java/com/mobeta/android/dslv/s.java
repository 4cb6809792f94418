/*
 * Stand-in: a small working replacement for the drag-sort list library (not served), under the
 * names the app calls. The list takes a drag from one row to another (its controller follows the
 * touch) and hands the drop to its listener, which reorders the rows; the adapter binds a cursor.
 */
package com.mobeta.android.dslv;

import android.database.Cursor;
import android.view.View;

/** Binds one cursor column to one view; false leaves it to the adapter. */
public interface s {
    boolean a(View view, Cursor cursor, int columnIndex);
}
