package com.lorrilio.activity;

import android.content.DialogInterface;

/**
 * Agrees to stop current non-radio playback and play the station.
 */
final class RadioStationsActivity$3 implements DialogInterface.OnClickListener {
     final RadioStationsActivity activity;

     RadioStationsActivity$3(RadioStationsActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          activity.playStation(activity.serverId);
     }
}
