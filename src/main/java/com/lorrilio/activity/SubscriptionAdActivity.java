/*
 * Full-screen ad that shows the cached "idea_fullscreen_ad_image" banner bitmap, or closes at once
 * when the cache holds none. Tapping the image opens SelectSubscriptionActivity for request 100,
 * with the default subscription type and "internal_ad" as the source. When that screen returns, or
 * when the close view is tapped, closeAd sends the user to radio stations if the launch extra
 * named the radio launcher, otherwise to home, and then finishes.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.ads.banner.BannerAdCache;
import com.lorrilio.free.app.R;
import com.lorrilio.controller.Navigator;

public class SubscriptionAdActivity extends Activity implements
        ActionBarOwner
{

    private static final String TAG = SubscriptionAdActivity.class
            .getSimpleName();
    /**
     * Assigned only on the path that shows the image; without a bitmap it stays false, so closeAd
     * opens home.
     */
    private boolean isRadioLaunch;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BannerAdCache banner = BannerAdCache
            .getInstance(getApplication());

        // no bitmap - finish activity
        if (!banner.hasBitmap("idea_fullscreen_ad_image")) {
            closeAd();
            finish();
        } else { // show the image and click handler
            setContentView(R.layout.activity_full_subscription);

            // True when the launch-activity extra equals the localized radio stations launcher
            // title; a missing extra compares unequal and gives false.
            this.isRadioLaunch = getString(R.string.radio_stations_launcher_title).equals(getIntent().getStringExtra("com.lorrilio.launch.activity"));

            final ImageView adImage = (ImageView) findViewById(R.id.subscription_ad);
            adImage.setImageBitmap(banner
                    .getBitmap("idea_fullscreen_ad_image"));

            adImage.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public final void onClick(final View v) {
                    final Activity activity = SubscriptionAdActivity.this;

                    final Intent intent = new Intent(activity,
                            SelectSubscriptionActivity.class);
                    intent.putExtra("com.lorrilio.subscription.type",
                            "com.lorrilio.subscription.type.default");
                    intent.putExtra("com.lorrilio.subscripion.source",
                                    "internal_ad");

                    activity.startActivityForResult(intent,
                            100);
                }
            });

            findViewById(R.id.close)
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(final View v) {
                            closeAd();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {

        // Any result for request 100 closes the ad, including a cancelled selection.
        if (100 == requestCode) {

            closeAd();
            finish();
        }
    }

    /**
     * Chooses the destination from isRadioLaunch, then finishes; callers that also call finish()
     * repeat that call.
     */
    final void closeAd() {
        if (isRadioLaunch) {
            Navigator.openRadioStations(this);
        } else {
            Navigator.openHome(SubscriptionAdActivity.this, true);
        }

        finish();
    }
}
