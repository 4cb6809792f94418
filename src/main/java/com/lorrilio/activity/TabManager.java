/*
 * A FragmentPagerAdapter that keeps a TabHost and a ViewPager in step. Tab selection moves the
 * pager and scrolls the strip, and swiping the pager selects the matching tab. Fragment classes
 * and arguments live in two lists indexed by tab position. Each fragment the pager attaches is
 * reported to the host under its "fragmentId" argument. After release, the view callbacks do
 * nothing.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.lorrilio.android.app.TabBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a TabHost to a ViewPager: each tab is a page holding a fragment made from its class and
 * arguments; the host is handed each fragment (by the "fragmentId" argument) as it is made, and the
 * listener hears of every tab change. The tab strip scrolls to keep the current tab in view.
 */
public class TabManager extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * Used both to build the placeholder tab contents and to instantiate fragments.
     */
    private final Context context;
    private final ActivityHost host;
    /**
     * tabHost, pager and scrollView become null after release.
     */
    private TabHost tabHost;
    private ViewPager pager;
    private HorizontalScrollView scrollView;
    /**
     * Used to centre the selected tab within the strip.
     */
    private final int screenWidth;
    /**
     * classes and args are parallel to the tabs: entry i belongs to tab i, and both grow only in
     * addTab.
     */
    private final List<Class<?>> classes = new ArrayList<Class<?>>();
    private final List<Bundle> args = new ArrayList<Bundle>();
    /**
     * Optional; when it is null, tab changes are not reported.
     */
    private TabBinder listener;

    public TabManager(Activity activity, ActivityHost host, TabHost tabHost, ViewPager pager,
                      HorizontalScrollView scrollView, int screenWidth) {
        // The activity must be a FragmentActivity, or this cast throws.
        super(((FragmentActivity) activity).getSupportFragmentManager());
        this.context = activity;
        this.host = host;
        this.tabHost = tabHost;
        this.pager = pager;
        this.scrollView = scrollView;
        this.screenWidth = screenWidth;
        // Wires both directions: tab changes reach the pager and page changes reach the tabs.
        tabHost.setOnTabChangedListener(this);
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, Bundle arguments) {
        // TabHost needs content for every tab; a zero-size empty view meets that need, since the
        // pager shows the real page.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        // The lists are filled before the tab is added, so the adapter already counts the page if
        // adding the tab switches to it.
        classes.add(fragmentClass);
        args.add(arguments);
        tabHost.addTab(spec);
        // Lets the pager see the new page count.
        notifyDataSetChanged();
    }

    public void setListener(TabBinder listener) {
        this.listener = listener;
    }

    /**
     * addTab must not be called after this, because it uses tabHost.
     */
    public void release() {
        tabHost = null;
        pager = null;
        scrollView = null;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment from the class name and the stored arguments for that position.
        return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        // The superclass reuses a fragment that the FragmentManager already holds, for example
        // after recreation. Because of that, the host is told about restored fragments as well as
        // new ones. Each tab's arguments must be non-null; a missing fragmentId reads as 0.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        host.bindFragment(args.get(position).getInt("fragmentId"), fragment);
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (pager == null) {
            return;
        }
        // The position comes from the TabHost's current tab, not from tabId.
        int position = tabHost.getCurrentTab();
        pager.setCurrentItem(position);
        View tab = tabHost.getTabWidget().getChildTabViewAt(position);
        if (tab != null && scrollView != null) {
            // This centres the tab. For example, with screenWidth 720, a tab at left 800 and width
            // 200, the scroll is 800 - (720-200)/2 = 540; a tab at left 100 gives -160, which is
            // clamped to 0.
            scrollView.smoothScrollTo(Math.max(0, tab.getLeft() - (screenWidth - tab.getWidth()) / 2), 0);
        }
        if (listener != null) {
            listener.setCurrentTabTag(tabId);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabHost != null) {
            // Setting the tab calls back into onTabChanged, and TabHost ignores a switch to the
            // tab that is already current, so the exchange ends.
            tabHost.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
