// Stand-in for the Mobclix SDK (not served): a banner view that stays empty; no ad network is asked.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MobclixAdView extends FrameLayout {

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMobclixAdViewListener(MobclixAdViewListener listener) {
    }

    public void setRefreshTime(int millis) {
    }

    public void getAd() {
    }
}
