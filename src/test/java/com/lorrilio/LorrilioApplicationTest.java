package com.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrilio.crash.CrashHandler;
import com.lorrilio.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 6: the Application the manifest names, created by the host before any screen. */
@RunWith(RobolectricTestRunner.class)
public class LorrilioApplicationTest {
    private LorrilioApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        app = (LorrilioApplication) RuntimeEnvironment.getApplication();
    }

    /** Job 1: onCreate ran whole: a release build's crash handler and the subscription receiver. */
    @Test
    public void startInstallsTheAppWideParts() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        for (String action : new String[] {"com.lorrilio.subscription.under.quota",
                "com.lorrilio.subscription.subsc.state.change"}) {
            assertFalse(shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
        }
    }

    /** Job 4: each low-storage call posts its own notification that opens the download queue's dialog. */
    @Test
    public void lowStoragePostsANotificationEachTime() {
        app.onInitialized();
        app.onInitialized();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        Notification second = notifications.getNotification(1);
        Intent opens = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals("com.lorrilio.activity.DownloadQueueActivity", opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("com.lorrilio.downloadqueueactivity.show.low.storage.dialog", false));
    }

    /** Job 5: a free user out of streaming quota is offered a subscription. */
    @Test
    public void underQuotaBroadcastOpensTheSubscriptionScreen() {
        app.sendBroadcast(new Intent("com.lorrilio.subscription.under.quota"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lorrilio.activity.SelectSubscriptionActivity", started.getComponent().getClassName());
        assertEquals("com.lorrilio.subscription.type.default", started.getStringExtra("com.lorrilio.subscription.type"));
    }

    /** Job 6: the free state enables "Mopub" and, with no subscription, the base allows ads. */
    @Test
    public void freeUserSeesAds() {
        assertTrue(app.shouldShowAds());
    }
}
