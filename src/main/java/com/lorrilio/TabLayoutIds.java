package com.lorrilio;

import com.lorrilio.free.app.R;

/**
 * Layouts of the tabbed screens that code names through this holder.
 */
public final class TabLayoutIds {

    public static final int indicator = R.layout.tab_indicator;

    private TabLayoutIds() {
    }
}
