package com.lorrilio.loader;

/**
 * Told on the main thread when a loader's list changed (a page arrived or the list was cleared).
 */
public interface DataObserver {

    void onDataChanged();
}
