/*
 * A Handler that applies login messages to the login screen, so the login code can post from any
 * thread. Message codes it does not match are ignored.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorrilio.AuthManager;
import com.lorrilio.free.app.R;

/**
 * Shows the e-mail login's progress and outcome on LorrilioLoginActivity: 1 shows the loading
 * overlay, AuthManager.MSG_LOGGED_IN returns RESULT_OK to the caller, MSG_LOGIN_FAILED says why.
 */
class LoginHandler extends Handler {

    private final LorrilioLoginActivity activity;

    LoginHandler(LorrilioLoginActivity activity) {
        // Bound to the main looper whatever thread builds it, so handleMessage can touch views and
        // dialogs.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The overlay view may be absent from the layout, so it is shown only when found.
            View loading = activity.findViewById(R.id.fb_loading);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
            break;
        case AuthManager.MSG_LOGGED_IN:
            LorrilioLoginActivity.hideLoading(activity);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            break;
        case AuthManager.MSG_LOGIN_FAILED:
            LorrilioLoginActivity.hideLoading(activity);
            // No dialog is built for a screen that is already finishing, since its window may be
            // going away.
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity).setMessage(R.string.login_failed)
                    .setNeutralButton(R.string.ok, null).show();
            }
            break;
        }
    }
}
