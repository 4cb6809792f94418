// Stand-in for the Mobclix SDK (not served): the listener that Ads implements.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    void onSuccessfulLoad(MobclixAdView adView);

    void onFailedLoad(MobclixAdView adView, int errorCode);

    void onAdClick(MobclixAdView adView);

    void onCustomAdTouchThrough(MobclixAdView adView, String data);

    boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

    String keywords();

    String query();
}
