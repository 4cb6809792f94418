/*
 * Stand-in: the base of a GCM push service (the GCM library and service can't be had), under the
 * names the app's service overrides. It registers nowhere; it hands each intent it is started with
 * to the service: a received message (action com.google.android.c2dm.intent.RECEIVE) to
 * onMessage(Context, Intent), a registration answer (com.google.android.c2dm.intent.REGISTRATION) to
 * onRegistered(registration_id), onError(error) or onUnregistered().
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    /** An error from the GCM service. */
    protected abstract void onError(String error);

    /** A push message. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registered under this id. */
    protected abstract void onRegistered(String registrationId);

    /** Unregistered. */
    protected abstract void onUnregistered();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("error") != null) {
                onError(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered();
            }
        }
    }
}
