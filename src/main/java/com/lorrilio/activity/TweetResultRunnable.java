package com.lorrilio.activity;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Shows a tweet's outcome, then has the share screen hide its loading view and close (11).
 */
class TweetResultRunnable implements Runnable {

    private final Context context;
    private final String text;
    private final Handler handler;

    TweetResultRunnable(Context context, String text, Handler handler) {
        this.context = context;
        this.text = text;
        this.handler = handler;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(11);
    }
}
