/*
 * Checks which of three ad views a list screen shows, depending on stored preferences, and checks
 * the Upgrade screen's payment flow. Both tests read and write the app's "PrefFile" shared
 * preferences, where APP_TYPE and Ad_Type decide what is shown, and the test server is started
 * first so the screens can load their data. The upgrade test clicks the offer, builds
 * PayPalActivity from the intent that click starts, and feeds its result back to Upgrade. It then
 * hands Upgrade an OK result with a transaction id to reach the paid state.
 */
package com.lorrilio.free.app;

import static com.lorrilio.free.app.BrowseTest.loaded;
import static com.lorrilio.free.app.BrowseTest.next;
import static com.lorrilio.free.app.BrowseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilio.testsupport.TestServer;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The ad banner each list screen picks, and the upgrade offer. */
@RunWith(RobolectricTestRunner.class)
public class AdsUpgradeTest {

    /**
     * The same preference file the app uses; the tests set Ad_Type here and read APP_TYPE back
     * from it.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);

    @Before
    public void startServer() throws Exception {
        // The list screens and the upgrade offer load from the test server, so it is running
        // before each test.
        TestServer.ensureStarted();
    }

    /**
     * Visibilities always come back in a fixed order, with index 0 the ad view, index 1
     * banner_adview and index 2 ad_elmelia, and the tests index into this array.
     */
    private static int[] shown(Activity screen) {
        return new int[] { screen.findViewById(R.id.ad).getVisibility(),
                screen.findViewById(R.id.banner_adview).getVisibility(),
                screen.findViewById(R.id.ad_elmelia).getVisibility() };
    }

    @Test
    public void listScreensShowTheBannerOfTheFreeStateAndNoneWhenPaid() throws Exception {
        // Before any Ad_Type is stored, loading a list screen leaves APP_TYPE at "free" and shows
        // only the first of the three ad views.
        Categories screen = loaded(Categories.class, new Intent());
        assertEquals("free", prefs.getString("APP_TYPE", null));
        assertEquals(View.VISIBLE, shown(screen)[0]);
        assertEquals(View.GONE, shown(screen)[1]);
        assertEquals(View.GONE, shown(screen)[2]);

        // commit writes synchronously, so the screen loaded next already sees Ad_Type "m"; with
        // it, the first view hides and the second shows.
        prefs.edit().putString("Ad_Type", "m").commit();
        screen = loaded(Categories.class, new Intent());
        assertEquals(View.GONE, shown(screen)[0]);
        assertEquals(View.VISIBLE, shown(screen)[1]);

        // With app_type set to "paid" on an Ads object, calling show again on the same screen
        // hides all three views.
        Ads ads = new Ads(screen, screen);
        ads.app_type = "paid";
        ads.show(screen, screen);
        for (int visibility : shown(screen)) {
            assertEquals(View.GONE, visibility);
        }
    }

    @Test
    public void upgradeShowsItsOfferAndThePayPalStandInNeverPays() throws Exception {
        ActivityController<Upgrade> controller = Robolectric.buildActivity(Upgrade.class, new Intent()).setup();
        Upgrade upgrade = controller.get();
        assertTrue(((TextView) upgrade.findViewById(R.id.upgradeText)).getText().toString()
                .contains("only allows you to play 1 songs each day"));
        RelativeLayout offer = (RelativeLayout) upgrade.findViewById(R.id.RelativeLayout01);
        // The offer layout gains its second child only after a background load, so the test polls
        // the main looper until it appears; clicking earlier would find no child at index 1.
        waitFor(() -> offer.getChildCount() == 2);

        // Clicking the second child starts PayPalActivity, which finishes as soon as it is set up;
        // its result code, fed back to Upgrade, leaves the app free, and the "free" default means
        // this check also passes if APP_TYPE was never written.
        offer.getChildAt(1).performClick();
        Intent pay = next(upgrade);
        assertEquals(PayPalActivity.class.getName(), pay.getComponent().getClassName());
        PayPalActivity payPal = Robolectric.buildActivity(PayPalActivity.class, pay).setup().get();
        assertTrue(payPal.isFinishing());
        Shadows.shadowOf(upgrade).receiveResult(pay, Shadows.shadowOf(payPal).getResultCode(), null);
        assertEquals("free", prefs.getString("APP_TYPE", "free"));

        // only a test completes a payment
        Shadows.shadowOf(upgrade).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("com.paypal.android.TRANSACTION_ID", "T1"));
        // An OK result carrying a transaction id makes Upgrade store APP_TYPE "paid" and then
        // start FrontPage.
        assertEquals("paid", prefs.getString("APP_TYPE", null));
        assertEquals(FrontPage.class.getName(), next(upgrade).getComponent().getClassName());
    }
}
