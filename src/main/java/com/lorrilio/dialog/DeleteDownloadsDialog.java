/*
 * Preference dialog that, when the positive button is pressed, asks the shared SubscriptionManager
 * to delete downloads for the preference's context; the other buttons do nothing.
 */
package com.lorrilio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.subscription.SubscriptionManager;

public class DeleteDownloadsDialog extends DialogPreference implements ActionBarOwner {
    private static final String tag = DeleteDownloadsDialog.class.getSimpleName();

    public DeleteDownloadsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            SubscriptionManager.instance.deleteDownloads(getContext());
        }
    }
}
