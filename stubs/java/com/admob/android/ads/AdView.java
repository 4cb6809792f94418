// Stand-in for the old AdMob SDK (not served): a banner view that stays empty; no ad network is asked,
// so the listener hears of no ad.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener;

    private int requestInterval;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setRequestInterval(int seconds) {
        requestInterval = seconds;
    }
}
