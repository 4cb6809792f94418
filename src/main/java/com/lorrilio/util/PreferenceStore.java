/*
 * Reads and writes the PrefLorrilio shared preferences in private mode. Every getter and setter
 * reopens them through getPreferences, and each write makes a new editor and commits it at once.
 */
package com.lorrilio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in the PrefLorrilio preferences that the debug screen also edits.
 */
public final class PreferenceStore {

    public static final String NAME = "PrefLorrilio";

    private PreferenceStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and returns a success flag that is dropped here, so the
        // caller waits until the value is stored.
        getEditor(context).putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never set reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }
}
