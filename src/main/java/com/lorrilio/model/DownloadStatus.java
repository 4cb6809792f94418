package com.lorrilio.model;

/**
 * A queued download: being fetched now, or waiting its turn.
 */
public enum DownloadStatus {
    DOWNLOADING, ENQUEUED
}
