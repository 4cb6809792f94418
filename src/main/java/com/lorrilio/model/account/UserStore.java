/*
 * Holds the logged-in user in memory and mirrors it to private shared preferences. init reloads
 * the saved user at start, and setCurrentUser rewrites both copies, so init must run first for a
 * login to be written to the preferences.
 */
package com.lorrilio.model.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrilio.model.CurrentUser;

/**
 * Keeps the logged-in user, in memory and in the preferences "lorrilioUser" so that a login
 * outlives the process.
 */
public final class UserStore {

    public static final UserStore instance = new UserStore();

    private static final String PREFS = "lorrilioUser";

    private SharedPreferences preferences;
    private CurrentUser currentUser;

    private UserStore() {
    }

    public synchronized void init(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        currentUser = null;
        // An id of -1 (the default) or 0 means no saved login, so the user stays null.
        long id = preferences.getLong("id", -1);
        if (id > 0) {
            currentUser = new CurrentUser(id, preferences.getString("name", null),
                preferences.getString("photoUrl", null), preferences.getString("token", null));
        }
    }

    public synchronized CurrentUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void setCurrentUser(CurrentUser user) {
        currentUser = user;
        if (preferences != null) {
            // Clearing first means a logout (null user) leaves the preferences empty instead of
            // keeping the old token.
            SharedPreferences.Editor editor = preferences.edit().clear();
            if (user != null) {
                editor.putLong("id", user.getId()).putString("name", user.getName())
                    .putString("photoUrl", user.getPhotoUrl()).putString("token", user.getToken());
            }
            // commit writes before returning, while the lock is still held.
            editor.commit();
        }
    }
}
