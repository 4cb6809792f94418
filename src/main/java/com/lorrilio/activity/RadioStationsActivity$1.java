package com.lorrilio.activity;

import android.content.DialogInterface;

/**
 * Confirms switching to the requested station.
 */
final class RadioStationsActivity$1 implements DialogInterface.OnClickListener {
     final RadioStationsActivity activity;

     RadioStationsActivity$1(RadioStationsActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          activity.playStation(activity.serverId);
     }
}
