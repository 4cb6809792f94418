/*
 * Robolectric tests of the application object: what onCreate sets up, posts to Facebook when a
 * prepared song or loaded radio stream is shared, low-storage notifications, the under-quota
 * broadcast and the ad switch. Every test first ensures the test server is running and takes the
 * application Robolectric built from the manifest. authorizeSharing logs in and grants share
 * permission, and both sharing tests call it before playing anything.
 */
package com.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.crash.CrashHandler;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.facebook.FacebookCallback;
import com.lorrilio.facebook.FacebookCancel;
import com.lorrilio.facebook.FacebookClient;
import com.lorrilio.facebook.FacebookError;
import com.lorrilio.free.app.FrontPage;
import com.lorrilio.free.app.R;
import com.lorrilio.model.Song;
import com.lorrilio.model.store.SongStore;
import com.lorrilio.net.RadioStationClient;
import com.lorrilio.social.facebook.FacebookPermissions;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The Application the manifest names, created by the host before any screen. */
@RunWith(RobolectricTestRunner.class)
public class LorrilioApplicationTest {
    /**
     * The cast in setUp needs the manifest to name LorrilioApplication, or it throws
     * ClassCastException.
     */
    private LorrilioApplication app;

    @Before
    public void setUp() throws Exception {
        // Every test needs the server up, so it is started before the application is read.
        TestServer.ensureStarted();
        app = (LorrilioApplication) RuntimeEnvironment.getApplication();
    }

    /** OnCreate ran whole (a release build's crash handler, the subscription receiver); FrontPage opens on it. */
    @Test
    public void startInstallsTheAppWidePartsAndOpensFrontPage() {
        // Passes only if onCreate made the crash handler the default for all threads.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        for (String action : new String[] {"com.lorrilio.subscription.under.quota",
                "com.lorrilio.subscription.subsc.state.change"}) {
            // At least one receiver must be registered on the application for each of the two
            // subscription actions.
            assertFalse(shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives FrontPage to resumed, and its application must be this same instance.
        assertSame(app, Robolectric.buildActivity(FrontPage.class, launcher).setup().get().getApplication());
    }

    /** Logs the test user in through Facebook and lets the app share; returns the Facebook client. */
    private FacebookClient authorizeSharing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthManager.instance.login(activity);
        // Login completes later, so the test polls isLoggedIn and reads the Facebook client only
        // after that.
        assertTrue(UiWait.until(AuthManager.instance::isLoggedIn));
        FacebookClient facebook = AuthManager.instance.getFacebookClient();
        // Request code -1 and callbacks that do nothing: the tests read the outcome from the
        // client's recorded requests, not from here.
        facebook.authorize(activity, FacebookPermissions.SHARE, -1, new FacebookCallback() {
            public void onPublishResult(Bundle response) { }
            public void onFacebookError(FacebookError error) { }
            public void onFacebookCancel(FacebookCancel cancel) { }
            public void onFacebookDone() { }
        });
        return facebook;
    }

    /** A prepared track is published with its page and picture links; one without a page is not. */
    @Test
    public void preparedSongIsSharedOnFacebook() {
        FacebookClient facebook = authorizeSharing();
        // A Song with no fields is shared first. The later check that request 0 names song 1001
        // shows that this call posted nothing.
        app.shareSong(new Song());
        Song song = SongStore.instance.fetchSong(1001, null, null);
        // Setting 1001 as the loading track before signalling it prepared is what leads to the
        // post being sent.
        PlaybackController.instance.setLoadingTrack(song);
        PlaybackController.instance.onTrackPrepared();
        assertTrue(UiWait.until(() -> !facebook.getRequests().isEmpty()));
        String post = facebook.getRequests().get(0);
        // Both links are absolute on the image host that ImageUrlBuilder also prefixes.
        assertTrue(post, post.contains("song=http://www.musicstream.example/song/1001"));
        assertTrue(post, post.contains("image=http://www.musicstream.example/files/cover.png"));
    }

    /** A radio stream that ends loading publishes its station. */
    @Test
    public void loadedRadioStreamIsSharedOnFacebook() {
        FacebookClient facebook = authorizeSharing();
        PlaybackController controller = PlaybackController.instance;
        // The station is fetched and added to the repository before radio mode is set, so
        // setRadioStation(1) finds it.
        RadioStationRepository.INSTANCE.addStation(RadioStationClient.getStation(1).getData());
        controller.setRadioMode(true, false, false);
        controller.setRadioStation(1);
        controller.onTrackPrepared();
        assertTrue(UiWait.until(() -> !facebook.getRequests().isEmpty()));
        // The station is posted by its relative path, not an absolute address.
        assertTrue(facebook.getRequests().toString(), facebook.getRequests().get(0).contains("radiostation=/radio/1"));
        // Radio mode is switched off on the shared controller so later tests do not start in it.
        controller.setRadioMode(false);
    }

    /** Each low-storage call posts its own notification that opens the download queue's dialog. */
    @Test
    public void lowStoragePostsANotificationEachTime() {
        // Two calls must leave two notifications, so the second does not replace the first.
        app.onInitialized();
        app.onInitialized();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        Notification second = notifications.getNotification(1);
        assertEquals(app.getString(R.string.low_storage_download_title),
                shadowOf(second).getContentTitle().toString());
        // The saved intent is where a tap goes: the download queue, with the flag that shows its
        // low-storage dialog.
        Intent opens = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals("com.lorrilio.activity.DownloadQueueActivity", opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("com.lorrilio.downloadqueueactivity.show.low.storage.dialog", false));
    }

    /** A free user out of streaming quota is offered a subscription. */
    @Test
    public void underQuotaBroadcastOpensTheSubscriptionScreen() {
        app.sendBroadcast(new Intent("com.lorrilio.subscription.under.quota"));
        // The receiver runs on the main looper, so the looper is idled before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lorrilio.activity.SelectSubscriptionActivity", started.getComponent().getClassName());
        assertEquals("com.lorrilio.subscription.type.default", started.getStringExtra("com.lorrilio.subscription.type"));
    }

    /** The free state enables "Mopub" and, with no subscription, the base allows ads. */
    @Test
    public void freeUserSeesAds() {
        // True in the free state with no subscription.
        assertTrue(app.shouldShowAds());
    }
}
