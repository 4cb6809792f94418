package com.lorrilio.activity;

import android.content.DialogInterface;

/**
 * Declines the station switch and keeps the current playback.
 */
final class RadioStationsActivity$2 implements DialogInterface.OnClickListener {
     final RadioStationsActivity activity;

     RadioStationsActivity$2(RadioStationsActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
     }
}
