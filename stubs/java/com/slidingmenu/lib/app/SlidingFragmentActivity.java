/*
 * Stand-in for the sliding menu library's activity (com.slidingmenu.lib.app), which isn't served:
 * a SherlockFragmentActivity (its hosts use the Sherlock action bar and menus) whose content lies
 * in a SlidingMenu above the behind view. m() is the library's ProGuard name. The
 * behind view is the app's layout named sliding_menu_frame (the library's menu frame), set up
 * when the menu is set up.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setContent(view);
        super.setContentView(slidingMenu, params);
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    /** Sets up the menu: the behind view from the menu frame layout, the content shown. */
    public void m() {
        setBehindContentView(getResources().getIdentifier("sliding_menu_frame", "layout", getPackageName()));
        slidingMenu.showContent();
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
