/*
 * Preference dialog that calls unsubscribe on the shared SubscriptionManager when the positive
 * button is pressed and ignores the other buttons.
 */
package com.lorrilio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lorrilio.subscription.SubscriptionManager;

public class UnsubscribeDialog extends DialogPreference {
    public UnsubscribeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            SubscriptionManager.instance.unsubscribe();
        }
    }
}
