package com.lorrilio.controller;

import android.view.View;

/**
 * Shows the download state of an album or playlist in its page header.
 */
public interface HeaderInfo {
    void updateDownloadStatus(int downloadStatus, View header);
}
