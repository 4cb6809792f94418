package com.lorrilio.activity;

import android.content.Intent;

import com.lorrilio.free.app.R;

/**
 * Delayed task that opens the swipe help overlay, passing the layout to show as an extra.
 */
final class PopularActivity$2 implements Runnable {
     final PopularActivity activity;

     PopularActivity$2(PopularActivity activity) {
          this.activity = activity;
     }

     @Override
     public final void run() {
          Intent helpIntent = new Intent(activity, HelpOverlayActivity.class);
          int layoutId = R.layout.activity_help_overlay_swipe;
          helpIntent.putExtra("helpOverlayLayoutId", layoutId);
          activity.startActivity(helpIntent);
     }
}
