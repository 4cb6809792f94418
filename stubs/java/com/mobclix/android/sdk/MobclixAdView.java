// Stand-in for the Mobclix SDK (not served): a banner view that stays empty; no ad network is asked.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends FrameLayout {

    private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

    private int refreshTime;

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMobclixAdViewListener(MobclixAdViewListener listener) {
        listeners.add(listener);
    }

    public void setRefreshTime(int millis) {
        refreshTime = millis;
    }

    public void getAd() {
    }
}
