package com.lorrilio.ui;

/**
 * Told when the download queue changed (a song was queued, fetched, cancelled or deleted).
 */
public interface QueueListener {
    void onQueueChanged();
}
