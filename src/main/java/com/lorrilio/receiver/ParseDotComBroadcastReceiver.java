/*
 * Turns push broadcasts into notifications. For an accepted action, the extras carry a JSON
 * payload; a push whose version field matches the installed app version is skipped, and any other
 * becomes a notification with a custom layout, with or without a header. Subscribe pushes notify
 * only when a subscription id exists and the user is not yet subscribed; any other action gets a
 * launch intent carrying the payload's id, header, message and version. The static notificationId
 * counter is shared: createLaunchIntent puts its current value in the intent's data URI, then
 * showNotification posts under that same value and advances it.
 */
package com.lorrilio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.res.DrawableIds;
import com.lorrilio.res.LayoutIds;
import com.lorrilio.res.ViewIds;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.util.ActionValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseDotComBroadcastReceiver extends BroadcastReceiver implements ActionBarOwner {
	private static final String TAG = ParseDotComBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Starting id; grows by one per posted notification for the life of the process, giving 199,
	 * 200, 201 and so on.
	 */
	private static int notificationId = 199;
	
	private static String getJsonString(JSONObject jsonObj, final String tag) {
		String str = null;
		try {
			str = jsonObj.getString(tag);
		}
		catch (JSONException e) {
			// missing key yields null
		}
		return str;
	}

	private static long getJsonLong(JSONObject jsonObj, final String tag) {
		// -1 marks a missing or non-numeric id; onReceive then leaves out the serverId extra.
		long value = -1;
		try {
			value = jsonObj.getLong(tag);
		}
		catch (JSONException e) {
			// missing key yields -1
		}
		return value;
	}

	private static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final String packageName = context.getPackageName();
			if (pm != null && packageName != null) {
				final PackageInfo pi = pm.getPackageInfo(packageName, 0);
				if (pi != null) {
					versionName = pi.versionName;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// version stays unknown
		}
		return versionName;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
	    // Unrecognised actions are dropped before the extras are read.
	    if (!ActionValidator.isValidAction(action)) {
	    	return;
	    }
	    final Bundle bundle = intent.getExtras();
	    if (bundle != null) {
	        try {
				bundle.getString("com.parse.Channel");
				// A missing data extra reads as empty text, which JSONObject rejects; that is caught
				// below and the push is dropped.
				final JSONObject jsonObject = new JSONObject(bundle.getString("com.parse.Data", ""));
	            // A missing version reads as null, which passes the check below, so unversioned
	            // pushes are never skipped.
	            final String version = getJsonString(jsonObject, "version");
	            // pushes targeted at the installed version are skipped
	            if (version == null || !version.equals(getAppVersionName(context))) {
		            final String header = getJsonString(jsonObject, "header");
		            final String message = getJsonString(jsonObject, "message");
		            final Notification notification = new Notification();
		            // An empty or missing message falls back to fixed ticker text, while the
		            // message view below still gets the raw value, which may be null.
		            notification.tickerText = TextUtils.isEmpty(message) ? "Example Push" : message;
	    			notification.icon = DrawableIds.notificationIcon;
		            notification.flags |= Notification.FLAG_AUTO_CANCEL;
		            final boolean addHeader = !TextUtils.isEmpty(header);
		            // The layout must match addHeader, since the header view is set only when the
		            // header layout is chosen.
		            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 
		            		addHeader ? LayoutIds.notificationWithHeader : LayoutIds.notificationWithoutHeader);
		            remoteViews.setImageViewResource(ViewIds.notificationIcon, DrawableIds.notificationIcon);
		            if (addHeader) {
		            	remoteViews.setTextViewText(ViewIds.notificationHeader, header);
		            }
		            remoteViews.setTextViewText(ViewIds.notificationMessage, message);
		            notification.contentView = remoteViews;	            
		            if ("com.lorrilio.action.Subscribe".equals(action)) {
		            	// A negative subscription id means none exists, and an already subscribed
		            	// user gets no subscribe prompt.
		            	if (SubscriptionManager.instance.getSubscriptionId() >= 0 && !SubscriptionManager.isSubscribed()) {
		            		Intent resultIntent = createLaunchIntent("com.lorrilio.action.Subscribe");
		            		showNotification(context, resultIntent, notification);
		            	}
		            }
		            else {
        				final Intent launchIntent = createLaunchIntent(action);
        				final long serverId = getJsonLong(jsonObject, "id");
        				if (serverId != -1) {
        					launchIntent.putExtra("serverId", serverId);
        				}
		        		launchIntent.putExtra("pushNotificationHeader", header);
		        		launchIntent.putExtra("pushNotificationMessage", message);
		        		launchIntent.putExtra("pushNotificationVersionName", version);
		            	showNotification(context, launchIntent, notification);
		            }
	            }
	        } catch (JSONException e) {
				// malformed push payload is ignored
			}
	    }        
	}
	
	private static void showNotification(final Context context, Intent intent, Notification notification) {
		final NotificationManager notificationManager = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 is reused for every notification; FLAG_CANCEL_CURRENT replaces only a
        // pending intent that matches this one, and each launch intent's distinct data URI keeps
        // earlier notifications' intents and extras intact.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    	// Post-increment posts under the id already used in the intent's URI, then moves on, so
    	// the next push gets a new id and URI.
    	notificationManager.notify(notificationId++, notification);		

	}
	
	private static Intent createLaunchIntent(final String action) {
		final Uri foundUri = Uri.parse("com.lorrilio.notification:" + notificationId);
		final Intent intent = new Intent(Intent.ACTION_MAIN, foundUri);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The target package and activity are fixed, not taken from the context, so every push
		// launches that same activity.
		intent.setComponent(new ComponentName("com.lorrilio.free.app", "com.lorrilio.activity.IntentUriHandlerActivity"));
		// NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK,
		// which only works together with it, clears the target task before the activity starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	        	        Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The push action travels as an extra because the intent's own action is ACTION_MAIN.
		intent.putExtra("pushAction", action);
		return intent;
	}
	
}
