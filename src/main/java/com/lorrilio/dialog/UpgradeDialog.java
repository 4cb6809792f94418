/*
 * Preference dialog that, on a positive click, opens SelectSubscriptionActivity with an extra
 * marking the request as an upgrade.
 */
package com.lorrilio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.activity.SelectSubscriptionActivity;

public class UpgradeDialog extends DialogPreference implements ActionBarOwner {
    public UpgradeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            Context ctxt = getContext();
            intent.setClass(ctxt, SelectSubscriptionActivity.class);
            intent.putExtra("com.lorrilio.subscription.type",
                    "com.lorrilio.subscription.type.upgrade");
            // If that activity already exists in the task, it is brought to the front instead of a
            // second copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctxt.startActivity(intent);
        }
    }
}
