package com.lorrilio.res;

import com.lorrilio.free.app.R;

/**
 * View ids that code names through this holder.
 */
public final class ViewIds {

    public static final int viewPager = R.id.view_pager;
    public static final int tabScroll = R.id.tab_scroll;
    public static final int tabTitle = R.id.title;

    private ViewIds() {
    }
}
