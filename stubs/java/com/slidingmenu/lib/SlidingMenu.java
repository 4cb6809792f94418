/*
 * Stand-in for the sliding menu library (com.slidingmenu.lib), which isn't served: a small
 * working replacement with the members the app calls. The menu lies behind the content and
 * shows when the content moves aside.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int shadowDrawable;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean slidingEnabled;
    private boolean fadeEnabled;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.GONE);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The side the menu opens on. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Drawn along the content's edge while the menu shows. */
    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** How far the menu fades while it opens. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        behind.setAlpha(fadeEnabled ? 1f - fadeDegree : 1f);
        behind.animate().alpha(1f).start();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        above.setTranslationX(mode == LEFT ? width * 0.8f : -width * 0.8f);
        above.setBackgroundResource(shadowDrawable);
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.GONE);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else if (slidingEnabled || touchModeAbove >= 0) {
            showMenu();
        }
    }
}
