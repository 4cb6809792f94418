/*
 * Stand-in: the app's Facebook client, whose SDK and service can't be had. It signs in no one at
 * Facebook and posts nothing anywhere: authorize grants the permissions asked at once with a local
 * session token (kept in the preferences "facebook-client"), and a feed post is kept in memory
 * and answered with its local id (getRequests lists what was posted). The server login that follows (AuthManager) is the replacement
 * server's, which takes such a token for its test user.
 */
package com.lorrilio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookClient {

    private static final long SESSION_SECONDS = 60L * 24 * 3600;

    private final SharedPreferences preferences;
    private final List<String> posts = new ArrayList<String>();

    public FacebookClient(Context context) {
        preferences = context.getSharedPreferences("facebook-client", Context.MODE_PRIVATE);
    }

    public boolean isSessionValid() {
        return getAccessToken() != null
            && preferences.getLong("expires", 0) > System.currentTimeMillis();
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public boolean hasPermissions(String[] permissions) {
        Set<String> granted = preferences.getStringSet("permissions", new HashSet<String>());
        return isSessionValid() && granted.containsAll(Arrays.asList(permissions));
    }

    public void authorize(Activity activity, String[] permissions, int requestCode, FacebookCallback callback) {
        Set<String> granted = new HashSet<String>(preferences.getStringSet("permissions", new HashSet<String>()));
        granted.addAll(Arrays.asList(permissions));
        String token = isSessionValid() ? getAccessToken() : "local-" + System.currentTimeMillis();
        preferences.edit().putString("access_token", token)
            .putLong("expires", System.currentTimeMillis() + SESSION_SECONDS * 1000)
            .putStringSet("permissions", granted).commit();
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putLong("expires_in", SESSION_SECONDS);
        callback.onPublishResult(values);
    }

    /** The stand-in shows no login dialog, so there is no dialog result to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) {
        if (!isSessionValid() || !"POST".equals(httpMethod)) {
            return "false";
        }
        synchronized (posts) {
            posts.add(graphPath + " " + parameters);
            return "{\"id\":\"" + posts.size() + "\"}";
        }
    }

    /** The posts made, each as its path and parameters. */
    public List<String> getRequests() {
        synchronized (posts) {
            return new ArrayList<String>(posts);
        }
    }

    public void logout() {
        preferences.edit().clear().commit();
    }
}
