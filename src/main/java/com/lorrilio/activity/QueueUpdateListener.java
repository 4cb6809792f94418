package com.lorrilio.activity;

import com.lorrilio.ui.QueueListener;

/**
 * Reloads the download queue screen's list whenever the queue changes.
 */
class QueueUpdateListener implements QueueListener {
    private final DownloadQueueActivity activity;

    QueueUpdateListener(DownloadQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueueChanged() {
        if (!activity.isFinishing()) {
            activity.loadQueue();
        }
    }
}
