/*
 * Stand-in for MoPub's ad click listener (see MoPubView).
 */
package com.mopub.mobileads;

public interface bc {
    void a();
}
