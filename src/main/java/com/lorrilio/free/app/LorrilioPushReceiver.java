/*
 * Broadcast receiver for GCM intents that works out the message type and forwards every broadcast
 * to GCMIntentService as a wakeful service start. A RECEIVE action without a message_type extra
 * counts as "gcm".
 */
package com.lorrilio.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * An implementation of broadcast receiver
 */
public class LorrilioPushReceiver extends WakefulBroadcastReceiver {
	private static final String tag = LorrilioPushReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging.getInstance(context);
		String messageType = null;
		// The type is set only for the RECEIVE action; any other action leaves it null.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String type = intent.getStringExtra("message_type");
			if (type == null)
				type = "gcm";
			messageType = type;
		}

		if ("send_error".equals(messageType)) {
            new StringBuilder().append("Send error: ").append(intent.getExtras().toString());
		} else if ("deleted_messages".equals(messageType)) {
            new StringBuilder().append("Deleted messages on server: ").append(intent.getExtras().toString());
		} else {
            new StringBuilder().append("Received: ").append(intent.getExtras().toString());
        }
		// The message itself is shown by GCMIntentService, kept awake until it is done.
		startWakefulService(context, new Intent(intent).setClass(context, GCMIntentService.class));
		// The service gets a copy of the broadcast intent with its action and extras, retargeted
		// by class, and the broadcast result is then set to OK.
		setResultCode(Activity.RESULT_OK);
	}

}
