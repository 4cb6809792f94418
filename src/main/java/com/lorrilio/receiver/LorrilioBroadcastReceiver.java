/*
 * Fans one broadcast out to several receivers. On each broadcast it looks up its own manifest
 * entry's meta-data and, for each key, loads the class named by the string value, creates it with
 * its no-argument constructor and hands it the same context and intent. A class that cannot be
 * found or created is logged and skipped, and the remaining entries still run.
 */
package com.lorrilio.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorrilio.ActionBarOwner;

public class LorrilioBroadcastReceiver extends BroadcastReceiver implements ActionBarOwner {
	private static final String TAG = LorrilioBroadcastReceiver.class.getSimpleName();

	/**
	 * Forwards the broadcast to every receiver class named in this receiver's meta-data.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (context == null) {
	    	return;
	    }
	    final PackageManager pm = context.getPackageManager();
	    if (pm == null) {
	    	return;
	    }
	    // Built from the runtime class, so a subclass reads its own manifest entry's meta-data,
	    // not this class's.
	    final ComponentName cn = new ComponentName(context, this.getClass());
	    ActivityInfo info = null;
		try {
			info = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
			for (String key : info.metaData.keySet()) {
                final String value = info.metaData.getString(key);
                Class<?> listenerCls;
				try {
					listenerCls = Class.forName(value);
					// A fresh instance is made for every key on every broadcast, so listeners keep
					// no state between broadcasts.
					final BroadcastReceiver listener = (BroadcastReceiver) listenerCls.newInstance();
					listener.onReceive(context, intent);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "", e);
				} catch (InstantiationException e) {
					Log.e(TAG, "", e);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "", e);
				}
			}		
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "", e);
		}
	}
}
