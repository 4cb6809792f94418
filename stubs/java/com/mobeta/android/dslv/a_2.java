/*
 * Stand-in: a small working replacement for the drag-sort list library (not served), under the
 * names the app calls. The list takes a drag from one row to another (its controller follows the
 * touch) and hands the drop to its listener, which reorders the rows; the adapter binds a cursor.
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/** Follows a touch on the list: a press on one row released on another drops it there. */
public class a_2 implements View.OnTouchListener {

    private final DragSortListView listView;
    private boolean enabled;
    private int from = AdapterView.INVALID_POSITION;

    public a_2(DragSortListView listView) {
        this.listView = listView;
    }

    /** Turns dragging on. */
    public void a() {
        enabled = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            from = position;
            break;
        case MotionEvent.ACTION_UP:
            if (from != AdapterView.INVALID_POSITION && position != AdapterView.INVALID_POSITION && from != position) {
                listView.drop(from, position);
                from = AdapterView.INVALID_POSITION;
                return true;
            }
            from = AdapterView.INVALID_POSITION;
            break;
        case MotionEvent.ACTION_CANCEL:
            from = AdapterView.INVALID_POSITION;
            break;
        }
        return false;
    }
}
