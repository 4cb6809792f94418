package com.lorrilio.activity;

import android.support.v4.app.Fragment;

/**
 * A screen that hosts fragments: each fragment is handed to it under its id (the string resource
 * of its tab) when it is made or attached.
 */
public interface ActivityHost {

    void bindFragment(int fragmentId, Fragment fragment);
}
