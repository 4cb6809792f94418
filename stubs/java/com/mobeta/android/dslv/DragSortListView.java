/*
 * Stand-in: a small working replacement for the drag-sort list library (not served), under the
 * names the app calls. The list takes a drag from one row to another (its controller follows the
 * touch) and hands the drop to its listener, which reorders the rows; the adapter binds a cursor.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list whose rows can be dragged to another place; drops go to the listener without headers. */
public class DragSortListView extends ListView {

    private j dropListener;
    private a_2 controller;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(j listener) {
        dropListener = listener;
    }

    public void a(a_2 controller) {
        this.controller = controller;
    }

    void drop(int fromPosition, int toPosition) {
        int headers = getHeaderViewsCount();
        int count = getAdapter() == null ? 0 : getAdapter().getCount() - headers - getFooterViewsCount();
        int from = fromPosition - headers;
        int to = Math.min(Math.max(toPosition - headers, 0), count - 1);
        if (dropListener != null && from >= 0 && from < count && from != to) {
            dropListener.a(from, to);
        }
    }
}
