package com.lorrilio.activity;

/**
 * Loads the download queue screen's list again from its first page.
 */
class QueueLoadTask {
    private final DownloadQueueActivity activity;

    QueueLoadTask(DownloadQueueActivity activity) {
        this.activity = activity;
    }

    void start(Integer[] pages) {
        activity.downloadQueue.reset();
        activity.adapter.load(pages[0] == 0);
    }
}
