package com.lorrilio.android.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each start command of a BackgroundThreadIntentService on its background looper, then stops
 * the service for that start id.
 */
final class ServiceHandler extends Handler {
    private final BackgroundThreadIntentService service;

    ServiceHandler(BackgroundThreadIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.onHandleIntent((Intent) msg.obj);
        service.stopSelf(msg.arg1);
    }
}
