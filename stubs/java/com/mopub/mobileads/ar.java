/*
 * Stand-in for MoPub's ad error codes (see MoPubView).
 */
package com.mopub.mobileads;

public enum ar {
    NO_FILL
}
