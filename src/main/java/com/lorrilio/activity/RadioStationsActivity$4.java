package com.lorrilio.activity;

import android.content.DialogInterface;

/**
 * Declines starting the radio and leaves playback as is.
 */
final class RadioStationsActivity$4 implements DialogInterface.OnClickListener {
     final RadioStationsActivity activity;

     RadioStationsActivity$4(RadioStationsActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
     }
}
