/*
 * Keeps a process-wide snapshot of the active network in static fields and tells registered
 * listeners after each refresh. A refresh runs when this receiver gets a broadcast or when code
 * calls updateState directly. It queries the connectivity service, falls back to a reset state
 * when there is no service or no active network, reads the operator name, then notifies every
 * listener. The static getters return whatever the most recent refresh stored.
 */
package com.lorrilio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.LinkedList;
import java.util.List;

public class NetworkConnectivityChangeReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkConnectivityChangeReceiver.class.getSimpleName();
	
	/**
	 * Shared by all instances; listeners are called in the order they were added, a listener added
	 * twice is called twice, and removeListener removes only one occurrence.
	 */
	private static List<ConnectivityListener> listeners = new LinkedList<ConnectivityListener>();
	
	private static boolean hasNetworkInfo;
	private static boolean connected;
	private static boolean wifi;
	private static int networkType;
	private static int networkSubtype;
	private static String operatorName;

	public static boolean getHasNetworkInfo() { 
		return hasNetworkInfo;
	}

	public static boolean getConnected() { 
		return connected;
	}
	
	public static boolean getWifi() { 
		return wifi;
	}
	
	public static int getNetworkType() { 
		return networkType;
	}
	
	public static int getNetworkSubtype() { 
		return networkSubtype;
	}
	
	public static String getOperatorName() { 
		return operatorName;
	}
	
	public static void addListener(final ConnectivityListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(final ConnectivityListener listener) {
		listeners.remove(listener);
	}
	
	private static void notifyListeners() {
		for (ConnectivityListener listener : listeners) {
			listener.onConnectivityChanged();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		updateState(context);
    }

	/**
	 * Type and subtype of -1 mark an unknown network; operatorName is left alone because
	 * updateState refreshes it separately.
	 */
	private static void resetState() {
		hasNetworkInfo = false;
		wifi = false;
	    networkType = -1;
	    networkSubtype = -1;
		connected = false;
	}
	
	public static void updateState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				hasNetworkInfo = true;
				connected = info.isConnected();
			    // Derived from the same getType value stored in networkType, so wifi is true
			    // exactly when networkType equals TYPE_WIFI.
			    wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
			    networkType = info.getType();
			    networkSubtype = info.getSubtype();
			}
			else {
				resetState();
			}
		}
		else {
			resetState();
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Only overwritten when the telephony service exists; otherwise the previous name, or
			// null before any refresh, remains.
			operatorName = telephonyManager.getNetworkOperatorName();
		}

	    // Runs after every field is updated, so listeners read a complete snapshot through the
	    // getters.
	    notifyListeners();
	}
}
