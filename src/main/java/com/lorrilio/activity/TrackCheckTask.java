/*
 * Sends an HTTP HEAD request on a background thread to the URL passed to execute. On the main
 * thread it logs the answer and shows it in a toast. The result is the Content-Length the server
 * reports, or -1.
 */
package com.lorrilio.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Debug check of a fully buffered track: asks the server for the size of the file at its URL and
 * shows it.
 */
class TrackCheckTask extends AsyncTask<String, Void, Long> {
    private final DebugInfoActivity activity;

    TrackCheckTask(DebugInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("HEAD");
            // Only a 200 answer counts, and any other status gives -1. A 200 without a
            // Content-Length header also gives -1, since getContentLength then returns -1.
            return connection.getResponseCode() == 200 ? connection.getContentLength() : -1L;
        } catch (IOException e) {
            return -1L;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Long size) {
        Log.e(DebugInfoActivity.TAG, "server track size = " + size);
        Toast.makeText(activity, "server track size = " + size, Toast.LENGTH_SHORT).show();
    }
}
