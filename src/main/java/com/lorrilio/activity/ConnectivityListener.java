package com.lorrilio.activity;

import android.app.Activity;

/**
 * The delegate's connectivity listener: the menu is rebuilt, since search is offered only online.
 */
class ConnectivityListener implements com.lorrilio.receiver.ConnectivityListener {

    private final ActivityDelegate delegate;

    ConnectivityListener(ActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnectivityChanged() {
        final Activity activity = delegate.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }
}
