/*
 * Robolectric tests that drive the account screens through their views: e-mail and Facebook login,
 * choosing a plan, subscription status and the ad banner, settings, the app tour, and the error,
 * offline and feedback screens. The test server is started before each test. After each test the
 * subscription is cancelled and SubscriptionManager reset, so one test's subscribed state never
 * carries into the next. emailLogin is the shared step that fills and submits the login form.
 * Login, plan loading and dialogs complete after the click, so results are awaited with UiWait
 * rather than read at once.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrilio.AuthManager;
import com.lorrilio.data.TestSubscriptions;
import com.lorrilio.free.app.R;
import com.lorrilio.subscription.SubscriptionManager;
import com.lorrilio.testsupport.AccountTestSupport;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Login, subscription, settings, app tour and the error, offline and feedback screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Needed by every test, because login, plans and subscription state all come from the
        // server.
        TestServer.ensureStarted();
    }

    /**
     * Runs after each test, pass or fail, so a test that called TestSubscriptions.subscribe leaves
     * the next one free and with a fresh manager.
     */
    @After
    public void tearDown() {
        TestSubscriptions.unsubscribe();
        SubscriptionManager.reset(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the e-mail login screen as a login request, types the address and password and clicks
     * login. It returns right away, so callers wait for the outcome themselves.
     */
    private static LorrilioLoginActivity emailLogin(String user, String password) {
        LorrilioLoginActivity login = Robolectric.buildActivity(LorrilioLoginActivity.class,
                new Intent().putExtra("isLoginRequest", true)).setup().get();
        ((EditText) login.findViewById(R.id.txtLoginUsername)).setText(user);
        EditText passwordField = (EditText) login.findViewById(R.id.txtLoginPassword);
        passwordField.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The e-mail login returns to the caller with its action; refusals say so. */
    @Test
    public void emailLoginReturnsToTheCallerWithItsAction() {
        // The caller carries the "like" action and the song entity type; clicking the e-mail
        // option must start LorrilioLoginActivity.
        LoginActivity caller = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("lorrilioAction", "like").putExtra("entityType", "song")).setup().get();
        caller.findViewById(R.id.login_using_email).performClick();
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(LorrilioLoginActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric records a started activity but does not launch it, so the login screen is
        // built and driven separately.
        LorrilioLoginActivity login = emailLogin("testuser@example.com", "secret1");
        assertTrue(UiWait.until(() -> login.isFinishing()));
        assertTrue(AuthManager.instance.isLoggedIn());
        // The server answers this account with user id 7.
        assertEquals(7, AuthManager.instance.getUserServerId());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The login's OK result is fed back to the caller by hand. The caller then finishes with
        // OK and passes its "like" action on in its own result.
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(caller.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
        assertEquals("like", shadowOf(caller).getResultIntent().getStringExtra("lorrilioAction"));
    }

    @Test
    public void wrongPasswordOrMalformedAddressStaysLoggedOut() {
        LorrilioLoginActivity wrong = emailLogin("testuser@example.com", "nope");
        // A refused password is reported in an alert that appears later, so the test waits for it.
        // The screen stays open and the user stays logged out.
        assertTrue(UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(wrong.getString(R.string.login_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(wrong.isFinishing());
        assertFalse(AuthManager.instance.isLoggedIn());

        // Resetting drops the earlier alert, so the next check reads only the malformed-address
        // message.
        ShadowAlertDialog.reset();
        // "ab@c" fails the address check. Its message is read without waiting, so this alert
        // appears during the click itself.
        emailLogin("ab@c", "secret1");
        assertEquals("User name must be a valid email address",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AuthManager.instance.isLoggedIn());
    }

    /** Facebook login through the stand-in, then logout from the settings screen. */
    @Test
    public void facebookLoginThenLogoutFromSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("lorrilioAction", "comment")).setup().get();
        // The connect click has to finish the screen with RESULT_OK and leave Facebook authorized.
        login.findViewById(R.id.facebook_connect).performClick();
        assertTrue(UiWait.until(() -> login.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AuthManager.instance.isFacebookAuthorized());

        EditPreferenceActivity settings = Robolectric.buildActivity(EditPreferenceActivity.class).setup().get();
        // The logout button sits in the settings window outside the preference list, so it is
        // looked up from the list view's root view.
        View logout = settings.getListView().getRootView().findViewById(R.id.logoutButton);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logging out clears both the login state and the Facebook client.
        assertFalse(AuthManager.instance.isLoggedIn());
        assertNull(AuthManager.instance.getFacebookClient());
    }

    /** A login that skips the buttons starts Facebook once, even when the screen stops and starts again. */
    @Test
    public void skippedButtonsStartOneFacebookLoginAcrossARestart() {
        // The skip extra makes the screen start Facebook login on its own. Pause, stop, restart
        // and resume then run the lifecycle a second time.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("com.lorrilio.login.skip.login.button", true).putExtra("lorrilioAction", "appTour")).setup();
        login.pause().stop().restart().resume();
        // One second of main-looper time lets posted work run. Exactly one shown dialog proves the
        // restart did not start a second login.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(UiWait.until(() -> login.get().isFinishing()));
    }

    /** The plans are listed; proceeding ends unpaid and the app stays free. */
    @Test
    public void choosingAPlanEndsUnpaid() {
        // Opened with the default type and the settings source. Plans load later, so the test
        // waits for the table's first row.
        SelectSubscriptionActivity screen = Robolectric.buildActivity(SelectSubscriptionActivity.class,
                new Intent().putExtra("com.lorrilio.subscription.type", "com.lorrilio.subscription.type.default")
                        .putExtra("com.lorrilio.subscripion.source", "settings")).setup().get();
        TableLayout table = (TableLayout) screen.findViewById(R.id.subscription_plan_container);
        assertTrue(UiWait.until(() -> table.getChildCount() > 0));
        TableRow row = (TableRow) table.getChildAt(0);
        // Each row holds three children. Child 1 shows the 49 plan with the rupee sign and a
        // trailing space, and 49 is the selection when the screen opens.
        assertEquals(3, row.getChildCount());
        assertEquals("\u20b9 49 ", ((TextView) row.getChildAt(1).findViewById(R.id.amount)).getText().toString());
        assertEquals(49, screen.selectedPlan.price);

        // Clicking child 2 changes the selection to the 99 plan.
        row.getChildAt(2).performClick();
        assertEquals(99, screen.selectedPlan.price);
        // Proceeding finishes the screen with the processing toast. Waiting for a refresh stamp
        // makes sure the state was fetched again before checking that the user is still free and
        // ads stay on.
        screen.findViewById(R.id.proceed_with_subscription).performClick();
        assertTrue(UiWait.until(() -> screen.isFinishing()));
        assertEquals(screen.getString(R.string.subscription_processing), ShadowToast.getTextOfLatestToast());
        assertTrue(UiWait.until(() -> SubscriptionManager.instance.getLastRefreshStamp() > 0));
        assertFalse(SubscriptionManager.isSubscribed());
        assertTrue(SubscriptionManager.instance.isAdsEnabled());
    }

    /** The status screen shows a subscriber's plan and closes for anyone else. */
    @Test
    public void subscriptionStatusShowsThePlanOfASubscriber() {
        // Subscribing before the screen is built fills its preferences from an active plan.
        TestSubscriptions.subscribe();
        SubscriptionPreferenceActivity status = Robolectric.buildActivity(SubscriptionPreferenceActivity.class)
                .setup().get();
        Preference plan = status.findPreference(status.getString(R.string.subsc_current_plan));
        // Plan name and remaining balance come from the subscription that TestSubscriptions set
        // up.
        assertEquals("Gold Monthly", plan.getSummary().toString());
        assertEquals("2 GB left", status.findPreference(status.getString(R.string.subsc_balance)).getSummary().toString());

        // After unsubscribing, a newly built status screen finishes at once.
        TestSubscriptions.unsubscribe();
        SubscriptionPreferenceActivity closed = Robolectric.buildActivity(SubscriptionPreferenceActivity.class)
                .setup().get();
        assertTrue(closed.isFinishing());
    }

    /** The full-screen ad shows the cached banner and opens the plans. */
    @Test
    public void subscriptionAdShowsTheBannerAndOpensThePlans() throws Exception {
        // Writes a 4x4 PNG into cache/banners under the file name the ad screen loads, so the
        // screen has an image to show.
        java.io.File banners = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "banners");
        banners.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(banners, "idea_fullscreen_ad_image"))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        SubscriptionAdActivity ad = Robolectric.buildActivity(SubscriptionAdActivity.class).setup().get();
        android.widget.ImageView image = (android.widget.ImageView) ad.findViewById(R.id.subscription_ad);
        assertNotNull(image.getDrawable());
        // Tapping the banner opens the plan screen with source "internal_ad".
        image.performClick();
        Intent plans = shadowOf(ad).getNextStartedActivity();
        assertEquals(SelectSubscriptionActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("internal_ad", plans.getStringExtra("com.lorrilio.subscripion.source"));
    }

    /** Settings show the stream and image choices and, once the server offers plans, the rows. */
    @Test
    public void settingsShowSummariesAndTheSubscriptionRows() {
        // On first open the defaults are Auto quality, images everywhere and predictive streaming
        // on. There is no subscription row until plans have been synced.
        EditPreferenceActivity settings = Robolectric.buildActivity(EditPreferenceActivity.class).setup().get();
        assertEquals("Auto", settings.findPreference("adaptiveStreamingQuality").getSummary().toString());
        assertEquals("Everywhere", settings.findPreference("showImages").getSummary().toString());
        assertTrue(((android.preference.CheckBoxPreference) settings.findPreference("enablePredictiveStreaming")).isChecked());
        assertNull(settings.findPreference("subscription_status"));

        // sync(true) fetches the plans, so only a settings screen built afterwards has the status
        // row. It reads Free, and calling its click listener directly opens the plan screen.
        SubscriptionManager.instance.sync(true);
        EditPreferenceActivity withPlans = Robolectric.buildActivity(EditPreferenceActivity.class).setup().get();
        Preference status = withPlans.findPreference("subscription_status");
        assertNotNull(status);
        assertEquals("Free", status.getSummary().toString());
        status.getOnPreferenceClickListener().onPreferenceClick(status);
        assertEquals(SelectSubscriptionActivity.class.getName(),
                shadowOf(withPlans).getNextStartedActivity().getComponent().getClassName());
    }

    /** The free user's tour steps through to home; the subscriber's ends on the radio screen. */
    @Test
    public void appTourStepsThroughToTheEnd() {
        // Free tour: it opens on the genre step, and two next clicks reach the free access-music
        // message. One more next, then get started, opens FrontPage and finishes the tour.
        AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class).setup().get();
        TextView message = (TextView) tour.findViewById(R.id.tour_message);
        assertEquals(tour.getString(R.string.tour_message_select_genre), message.getText().toString());
        tour.findViewById(R.id.next_btn).performClick();
        tour.findViewById(R.id.next_btn).performClick();
        assertEquals(tour.getString(R.string.tour_message_access_music_free), message.getText().toString());
        tour.findViewById(R.id.next_btn).performClick();
        tour.findViewById(R.id.get_started_view).performClick();
        assertEquals("com.lorrilio.free.app.FrontPage", shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());

        // Subscribed tour targeted at the radio stations launcher title. Three next clicks reach
        // the paid access-music message, and skipping from the next step starts
        // RadioStationsActivity.
        TestSubscriptions.subscribe();
        AppTourActivity paid = Robolectric.buildActivity(AppTourActivity.class, new Intent().putExtra(
                "com.lorrilio.launch.activity", RuntimeEnvironment.getApplication().getString(R.string.radio_stations_launcher_title)))
                .setup().get();
        TextView paidMessage = (TextView) paid.findViewById(R.id.tour_message);
        for (int step = 0; step < 3; step++) {
            paid.findViewById(R.id.next_btn).performClick();
        }
        assertEquals(paid.getString(R.string.tour_message_access_music), paidMessage.getText().toString());
        paid.findViewById(R.id.next_btn).performClick();
        paid.findViewById(R.id.tour_skip).performClick();
        assertEquals("com.lorrilio.activity.RadioStationsActivity",
                shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    /** A logged-in user who steps back from access music goes on through the steps again. */
    @Test
    public void aLoggedInTourStepsBackAndOn() {
        // Logged-in tour: two next clicks, one back and one next return to the same step. Logging
        // out there keeps the tour open, and the step shows the free access-music message.
        AccountTestSupport.logIn();
        AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class).setup().get();
        for (int step = 0; step < 2; step++) {
            tour.findViewById(R.id.next_btn).performClick();
        }
        tour.findViewById(R.id.prev_btn).performClick();
        tour.findViewById(R.id.next_btn).performClick();
        AuthManager.instance.logout(RuntimeEnvironment.getApplication());
        assertFalse(tour.isFinishing());
        assertEquals(tour.getString(R.string.tour_message_access_music_free),
                ((TextView) tour.findViewById(R.id.tour_message)).getText().toString());
    }

    /** The error screen retries to Popular; feedback goes by e-mail unless it is the default text. */
    @Test
    public void errorRetriesAndFeedbackIsMailed() {
        // The version shows "1.0". Try again opens PopularActivity with the popular title id as an
        // int extra.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals("1.0", ((TextView) error.findViewById(R.id.version_code)).getText().toString());
        error.findViewById(R.id.tryAgainButton).performClick();
        Intent popular = shadowOf(error).getNextStartedActivity();
        assertEquals(PopularActivity.class.getName(), popular.getComponent().getClassName());
        assertEquals(R.string.popular, popular.getIntExtra("activityTitleId", 0));

        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved and cleared so the offline screen opens and stays. Restoring
        // it before retry lets the retry finish the screen.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        NoConnectionActivity offline = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
        assertFalse(offline.isFinishing());
        shadowOf(network).setActiveNetworkInfo(connected);
        offline.findViewById(R.id.retryButton).performClick();
        assertTrue(offline.isFinishing());

        // Sending while the default text is untouched starts nothing.
        FeedbackActivity untouched = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(untouched).clickMenuItem(R.id.sendMenuId);
        assertNull(shadowOf(untouched).getNextStartedActivity());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Love the radio");
        shadowOf(feedback).clickMenuItem(R.id.sendMenuId);
        // The chooser carries the mail intent in EXTRA_INTENT, as EmailHelper builds it. The mail
        // goes to the support mailto address, the body starts with the typed text and the subject
        // with the version phrase.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:android@support.example", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Love the radio"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback on version "));
        assertTrue(feedback.isFinishing());
    }
}
