/*
 * Stand-in: a small working replacement for the drag-sort list library (not served), under the
 * names the app calls. The list takes a drag from one row to another (its controller follows the
 * touch) and hands the drop to its listener, which reorders the rows; the adapter binds a cursor.
 */
package com.mobeta.android.dslv;

/** Told of a row dragged from one position to another (positions among the adapter's rows). */
public interface j {
    void a(int from, int to);
}
