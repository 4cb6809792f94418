package com.lorrilio.controller;

/**
 * Told by a loader how far its list has loaded: the number of rows loaded so far, or the id of the
 * entity that finished loading.
 */
public interface ProgressListener {

    void onProgress(long progress);
}
