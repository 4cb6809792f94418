/*
 * Stand-in for MoPub's ad load listener (see MoPubView): a() an ad loaded, a(ar) it failed.
 */
package com.mopub.mobileads;

public interface ax {
    void a();

    void a(ar error);
}
