/*
 * Preference dialog that, on a positive click, starts MusicDownloadService with a sync command
 * string extra; every click is logged.
 */
package com.lorrilio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.service.MusicDownloadService;

public class SyncDialog extends DialogPreference implements ActionBarOwner {

    public SyncDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("AAAAAAAA", "Which " + which);
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            Context ctxt = getContext();
            intent.setClass(ctxt, MusicDownloadService.class);
            // The key and value are plain strings, so they must match exactly what the service
            // looks up.
            intent.putExtra("com.lorrilio.subscription.command", "com.lorrilio.subscription.command.download.sync");
            Log.d("AAAAAAAA", "Starting service");
            ctxt.startService(intent);
        }
    }
}
