package com.lorrilio.free.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.LorrilioApplication;
import com.lorrilio.model.PushMessage;
import com.lorrilio.model.PushPayload;
import com.lorrilio.util.ActionValidator;
import com.lorrilio.util.AnalyticsLogger;
import com.lorrilio.util.JsonCodec;
import com.google.gson.JsonSyntaxException;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * An implementation of an intent service for the google GCM push notification
 * server
 * 
 */
public class GCMIntentService extends GCMBaseIntentService implements
		ActionBarOwner {

	private static final String tag = GCMIntentService.class.getSimpleName();
	/**
	 * Each shown notification takes the next id from 19999, so notifications never replace one
	 * another; the counter resets when the process restarts.
	 */
	private static int notificationId = 19999;

	private static String senderId = "YOUR_GCM_SENDER_ID";
	static {
		// Debug, internal and beta builds register with a different sender id than release builds.
		if(LorrilioApplication.isDebuggable() || LorrilioApplication.isInternalBuild() || LorrilioApplication.isBetaBuild() )
			senderId = "YOUR_DEBUG_GCM_SENDER_ID";
	}
	
	public GCMIntentService() {
		super(senderId);
	}

	AnalyticsLogger pushSettings = AnalyticsLogger.instance;

	@Override
	protected final void onError(String error) {
		Log.e(tag, "onError " + error);
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		if (intent == null)
			return;

		Bundle b = intent.getExtras();
		if (b == null)
			return;

		String json = b.getString("default");
		if (TextUtils.isEmpty(json)) {
			return;
		}

		PushMessage message = null;
		try {
			message = JsonCodec.INSTANCE.getGson().fromJson(	json, PushMessage.class);
			if(message == null)
				return;
		} catch (JsonSyntaxException exception) {
            new StringBuilder().append("Exception while parsing the push notification ").append(exception.toString());
			return;
		}

		PackageManager pm = context.getPackageManager();
		PushPayload pushData = message.data;

		// A parsed message without data is ignored, like the earlier checks.
		if (pushData == null) {
			return;
		}

		// The id in the data Uri makes each intent distinct, so FLAG_UPDATE_CURRENT does not merge
		// them into one PendingIntent.
		Intent notificationIntent = new Intent("android.intent.action.MAIN",
				Uri.parse(String.valueOf("com.lorrilio.notification:" + notificationId)));
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		notificationIntent.setComponent(new ComponentName("com.lorrilio.free.app", "com.lorrilio.activity.IntentUriHandlerActivity"));
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);


		String pushAction = pushData.action;
		// Actions that fail validation show no notification at all.
		if( !ActionValidator.isValidAction(pushAction) ){
			Log.w(tag, "Invalid action " + pushAction);
			notificationIntent = null;
		} else {
			notificationIntent.putExtra("pushAction", pushAction);
			long serverId = pushData.serverId;

			// serverId is only added when positive, so receivers must treat a missing extra as no
			// id.
			if(serverId > 0) {
				notificationIntent.putExtra("serverId", serverId);
			}

			notificationIntent.putExtra("pushNotificationHeader", pushData.header);
			notificationIntent.putExtra("pushNotificationMessage", pushData.message);

			String versionName = pushData.versionName;
			String currentVersionName = getAppVersionName(context);
			// When the push names the version already installed, no notification is shown; a null
			// version name from getAppVersionName would throw here.
			if(currentVersionName.equals(versionName)) {
				notificationIntent = null;
			} else {
				notificationIntent.putExtra("pushNotificationVersionName", versionName);
			}
		}

		if (notificationIntent == null) {
			return;
		}

		// Chooses the layout without a title view when the header is empty.
		boolean hasTitle = !TextUtils.isEmpty(message.data.header);
		RemoteViews view = new RemoteViews(context.getPackageName(),
				hasTitle ? R.layout.push_notification : R.layout.push_notification_no_title);
		view.setImageViewResource(R.id.icon, R.drawable.app_logo);
		if(hasTitle)
			view.setTextViewText(R.id.title, message.data.header);
		view.setTextViewText(R.id.description, message.data.message);

		PendingIntent contentIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();

		// Ticker text falls back to this fixed string when the push has no message.
		String message2 = "Melodia Push"; // fallback ticker text

		if (!TextUtils.isEmpty(message.data.message)) // use server message if sent :)
			message2 = message.data.message;

		notification.tickerText = message2;
		notification.icon = R.drawable.app_logo;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = view;
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.app_logo;

		notifyManager.notify(notificationId++, notification);
	}

	@Override
	protected final void onRegistered(String registrationId) {

		// Just store the id here
		if (pushSettings != null && pushSettings.getRegistrationStore() != null && pushSettings.getStoreKey() != null) {
			if (!TextUtils.isEmpty(registrationId)) {
				pushSettings.getRegistrationStore().select(pushSettings.getStoreKey());
				pushSettings.getRegistrationStore().saveRegistrationId(registrationId);
			}
		}
	}

	@Override
	protected final void onUnregistered() {
		// Unlike the save path, this does not check the store or key for null.
		if (pushSettings != null) {
			pushSettings.getRegistrationStore().select(pushSettings.getStoreKey());
			pushSettings.getRegistrationStore().clearRegistrationId();
		}
	}

	/**
	 * Returns null when the package is not found or the manager or name is missing.
	 */
	private static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			if( packageManager != null && packageName != null )
			{
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName,0);
				if(packageInfo != null)
					versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
