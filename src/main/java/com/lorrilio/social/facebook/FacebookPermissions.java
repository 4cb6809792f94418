package com.lorrilio.social.facebook;

import android.content.Context;
import android.os.Bundle;

import com.lorrilio.AuthManager;
import com.lorrilio.facebook.FacebookClient;

/**
 * The Facebook permission sets, and the listening actions the app publishes for a user who let
 * it share: a song (with its page, picture, title and subtitle) or a radio station.
 */
public final class FacebookPermissions {

    /** Posting to the user's timeline. */
    public static final String[] SHARE = { "publish_stream" };

    static final String LISTEN_ACTION = "me/music.listens";

    private FacebookPermissions() {
    }

    public static void publishAction(Context context, String url, String imageUrl, String title,
            String type, String id, String subtitle) {
        Bundle parameters = new Bundle();
        parameters.putString(type, url);
        parameters.putString("image", imageUrl);
        parameters.putString("title", title);
        parameters.putString("id", id);
        parameters.putString("description", subtitle);
        publish(parameters);
    }

    public static void publishSimpleAction(Context context, String url, String type, String id, String name) {
        Bundle parameters = new Bundle();
        parameters.putString(type, url);
        parameters.putString("id", id);
        parameters.putString("title", name);
        publish(parameters);
    }

    /**
     * Posts on a worker thread, only for a user who let the app share.
     */
    private static void publish(final Bundle parameters) {
        if (!AuthManager.instance.isAuthorized()) {
            return;
        }
        final FacebookClient client = AuthManager.instance.getFacebookClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request(LISTEN_ACTION, parameters, "POST");
            }
        }).start();
    }
}
