/*
 * Stand-in for the MoPub ad view (com.mopub.mobileads), which is not served: only the members the
 * app calls, under the names it calls them. It shows nothing and every load reports no ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private ax listener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the targeting keywords. */
    public void b(String keywords) {
    }

    /** Prepares the view after its setup. */
    public void n() {
    }

    /** Shows or hides the ad. */
    public void a(boolean show) {
    }

    /** Sets the load listener. */
    public void a(ax listener) {
        this.listener = listener;
    }

    /** Loads an ad: there is none to load. */
    public void b() {
        if (listener != null) {
            listener.a(ar.NO_FILL);
        }
    }

    /** Destroys the view. */
    public void c() {
        listener = null;
    }
}
