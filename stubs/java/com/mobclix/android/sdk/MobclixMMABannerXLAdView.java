// Stand-in for the Mobclix SDK (not served): the 320x50 banner view named in the layouts.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixMMABannerXLAdView extends MobclixAdView {

    public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
