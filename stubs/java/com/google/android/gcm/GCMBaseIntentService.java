/*
 * Stand-in: the base of a GCM push service (the GCM library and service can't be had), under the
 * names the app's service overrides. It registers nowhere; it hands each intent it is started with
 * to the service: a received message (action com.google.android.c2dm.intent.RECEIVE) to
 * a(Context, Intent), a registration answer (com.google.android.c2dm.intent.REGISTRATION) to
 * b(registration_id), a(error) or a() (unregistered).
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
    protected abstract void a(String error);

    /** A push message. */
    protected abstract void a(Context context, Intent intent);

    /** Registered under this id. */
    protected abstract void b(String registrationId);

    /** Unregistered. */
    protected abstract void a();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            a(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) {
                b(intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("error") != null) {
                a(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                a();
            }
        }
    }
}
