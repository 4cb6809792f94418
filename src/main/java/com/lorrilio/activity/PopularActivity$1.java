package com.lorrilio.activity;

import android.content.DialogInterface;

import com.lorrilio.controller.Navigator;
import com.lorrilio.util.PreferenceStore;

/**
 * Positive button of the rate dialog: opens the market page and records that a rating was
 * submitted so the nag can stop.
 */
final class PopularActivity$1 implements DialogInterface.OnClickListener {
     final PopularActivity activity;

     PopularActivity$1(PopularActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          Navigator.openMarket(activity);
          PreferenceStore.setBoolean(activity.getApplicationContext(),
                  "ratingSubmitted", true);
          dialog.dismiss();
     }
}
