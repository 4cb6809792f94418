package com.lorrilio.activity;

import android.view.View;

/**
 * Finds the id of the track a list row shows.
 */
public interface TrackIdResolver {

    long resolveTrackId(View row);
}
