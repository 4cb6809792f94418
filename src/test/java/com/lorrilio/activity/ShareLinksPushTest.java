/*
 * Robolectric tests cover sharing to Facebook and Twitter, the link handler that maps web links,
 * wrapped links and push intents to screens, and GCM and Parse pushes that become notifications.
 * Each test starts the shared TestServer first. The handled helper runs IntentUriHandlerActivity
 * and returns the intent it started, and notifications reads what was posted through the shadow
 * NotificationManager. AuthManager.instance and the connectivity listeners are static and are
 * shared between tests.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lorrilio.AuthManager;
import com.lorrilio.free.app.GCMIntentService;
import com.lorrilio.receiver.LorrilioBroadcastReceiver;
import com.lorrilio.receiver.NetworkConnectivityChangeReceiver;
import com.lorrilio.receiver.ParseDotComBroadcastReceiver;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;
import com.twitter.android.PrepareRequestTokenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Sharing, links and push. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinksPushTest {
    /**
     * Taken fresh from Robolectric before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    /** Facebook posts the link once authorised; logged out it asks to log in first. */
    @Test
    public void facebookShareAsksToLogInThenPosts() {
        Intent share = new Intent().putExtra("facebookAction", "facebookShareLink").putExtra("link", "http://www.tune.example/a/101")
                .putExtra("message", "Listen").putExtra("entityType", "album").putExtra("idText", "101");
        ShareOnFacebookActivity loggedOut = Robolectric.buildActivity(ShareOnFacebookActivity.class, share).setup().get();
        // While logged out, the share activity starts a login screen and marks it with the "share"
        // action instead of posting.
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals("share", login.getStringExtra("lorrilioAction"));

        LoginActivity facebookLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking Facebook connect logs in against the test server; the test then polls until
        // AuthManager reports a login.
        facebookLogin.findViewById(com.lorrilio.free.app.R.id.facebook_connect).performClick();
        assertTrue(UiWait.until(() -> AuthManager.instance.isLoggedIn()));
        // Building the share activity again with the same intent now posts the link, which the
        // toast confirms.
        Robolectric.buildActivity(ShareOnFacebookActivity.class, share).setup();
        assertTrue(UiWait.until(() -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AuthManager.instance.isAuthorized());
    }

    /** Twitter asks to authorise first; once authorised the tweet is sent. */
    @Test
    public void twitterAuthorisesFirstThenTweets() {
        ShareOnTwitterActivity first = Robolectric.buildActivity(ShareOnTwitterActivity.class,
                new Intent().putExtra("message", "Hear this")).setup().get();
        // The authorise screen is started through the application, so the application's shadow is
        // checked, and the test polls because the start may happen after setup returns.
        assertTrue(UiWait.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent authorise = shadowOf(app).getNextStartedActivity();
        assertEquals(PrepareRequestTokenActivity.class.getName(), authorise.getComponent().getClassName());
        // The tweet text travels to the authorise screen under "tweet_msg".
        assertEquals("Hear this", authorise.getStringExtra("tweet_msg"));

        // A stored OAuth token and secret in the default preferences count as authorised; commit
        // writes them before the next activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("oauth_token", "t")
                .putString("oauth_token_secret", "s").commit();
        ShareOnTwitterActivity tweet = Robolectric.buildActivity(ShareOnTwitterActivity.class,
                new Intent().putExtra("message", "Hear this")).setup().get();
        // With tokens present, the activity sends the tweet and finishes itself, and the test then
        // checks the "tweet sent" toast.
        assertTrue(UiWait.until(() -> tweet.isFinishing()));
        assertEquals(tweet.getString(com.lorrilio.free.app.R.string.tweetSent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the intent the handler started, or null if none was started within UiWait's limit,
     * because the wait's result is ignored.
     */
    private Intent handled(Intent intent) {
        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, intent).setup().get();
        UiWait.until(() -> shadowOf(handler).peekNextStartedActivity() != null);
        return shadowOf(handler).getNextStartedActivity();
    }

    /** Album, playlist and entity links, plain or wrapped, and push intents open their screens. */
    @Test
    public void linksAndPushIntentsOpenTheirScreens() {
        Intent album = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tune.example/a/101")));
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(101, album.getLongExtra("serverId", 0));

        Intent wrapped = handled(new Intent(Intent.ACTION_VIEW,
                Uri.parse("lorrilio://resource/" + Uri.encode("http://www.tune.example/s/511"))));
        assertEquals(PlaylistActivity.class.getName(), wrapped.getComponent().getClassName());
        assertEquals(511, wrapped.getLongExtra("serverId", 0));

        // The link arrives encoded in the "u" parameter of another host; the inner "?ref=mail"
        // query does not change the id, which stays 102.
        Intent parameter = handled(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/go?u=" + Uri.encode("http://www.tune.example/a/102?ref=mail"))));
        assertEquals(102, parameter.getLongExtra("serverId", 0));

        // Here the entity type is named in the path, /l/album/103, rather than by a one-letter
        // segment.
        Intent entity = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tune.example/l/album/103")));
        assertEquals(AlbumActivity.class.getName(), entity.getComponent().getClassName());
        assertEquals(103, entity.getLongExtra("serverId", 0));

        // A push intent carries no web link: pushAction names the screen and serverId the item.
        Intent push = handled(new Intent(Intent.ACTION_MAIN, Uri.parse("com.lorrilio.notification:5"))
                .putExtra("pushAction", "com.lorrilio.action.Playlist").putExtra("serverId", 511L));
        assertEquals("com.lorrilio.activity.PlaylistActivity", push.getComponent().getClassName());
        assertEquals(511, push.getLongExtra("serverId", 0));

        // /help maps to no screen, so no activity is started and handled returns null.
        assertNull(handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tune.example/help"))));
    }

    /** A radio link opens its station; a link that maps to nothing closes the link screen. */
    @Test
    public void radioLinksOpenAndUnknownLinksClose() {
        Intent radio = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tune.example/r/2")));
        assertEquals(RadioStationsActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals(2, radio.getLongExtra("serverId", 0));

        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tune.example/help"))).setup().get();
        // For an unmapped link the handler finishes itself instead of opening anything.
        assertTrue(UiWait.until(handler::isFinishing));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A GCM push becomes a notification that opens the link handler; invalid or current-version ones don't. */
    @Test
    public void gcmPushBecomesANotification() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // Three payloads are sent: an unknown action, a push with versionName 1.0, and a full push
        // with header, message and versionName 2.0; only one notification is expected.
        String[] pushes = {"{\"data\":{\"action\":\"com.lorrilio.action.Unknown\",\"serverId\":101}}",
            "{\"data\":{\"action\":\"com.lorrilio.action.Album\",\"serverId\":101,\"versionName\":\"1.0\"}}",
            "{\"data\":{\"action\":\"com.lorrilio.action.Album\",\"serverId\":101,\"header\":\"New\",\"message\":\"Hear it\",\"versionName\":\"2.0\"}}"};
        for (String push : pushes) {
            // The JSON payload goes under the "default" extra of a GCM RECEIVE intent, each one
            // through the same service instance.
            service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", push), 0, 1);
        }
        // Polls until something is posted, then requires exactly one notification.
        assertTrue(UiWait.until(() -> notifications().size() > 0));
        assertEquals(1, notifications().size());
        // The saved intent inside the notification's PendingIntent shows which screen a tap opens
        // and with which extras.
        Intent opens = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(IntentUriHandlerActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("com.lorrilio.action.Album", opens.getStringExtra("pushAction"));
        assertEquals(101, opens.getLongExtra("serverId", 0));
    }

    @Test
    public void aGcmPushWithoutDataIsIgnored() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // The empty payload is sent before a valid push; the test passes once a notification
        // appears, so the empty one must not stop later pushes being handled.
        for (String push : new String[] {"{}",
            "{\"data\":{\"action\":\"com.lorrilio.action.Album\",\"serverId\":102,\"versionName\":\"2.0\"}}"}) {
            service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", push), 0, 1);
        }
        assertTrue(UiWait.until(() -> notifications().size() > 0));
    }

    /** Parse pushes are shown the same way; the broadcast receiver hands connectivity to its listeners. */
    @Test
    public void parsePushAndConnectivityBroadcasts() {
        // Parse sends the screen as the intent action and the item as "id" inside the
        // "com.parse.Data" JSON.
        new ParseDotComBroadcastReceiver().onReceive(app, new Intent("com.lorrilio.action.Album")
                .putExtra("com.parse.Data", "{\"id\":102,\"header\":\"New\",\"message\":\"Out now\"}"));
        // An unknown action must post nothing, which keeps the count at one.
        new ParseDotComBroadcastReceiver().onReceive(app, new Intent("com.lorrilio.action.Bogus")
                .putExtra("com.parse.Data", "{\"id\":102}"));
        assertEquals(1, notifications().size());
        Intent opens = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(IntentUriHandlerActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(102, opens.getLongExtra("serverId", 0));

        AtomicInteger told = new AtomicInteger();
        // The listener only counts how often it is called.
        com.lorrilio.receiver.ConnectivityListener listener = () -> told.incrementAndGet();
        NetworkConnectivityChangeReceiver.addListener(listener);
        try {
            // The listener list is static, so the finally block removes it and a failing receive
            // cannot leave it registered for later tests.
            new LorrilioBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            NetworkConnectivityChangeReceiver.removeListener(listener);
        }
        // One connectivity broadcast must reach the listener exactly once, and the receiver must
        // record the network as connected.
        assertEquals(1, told.get());
        assertTrue(NetworkConnectivityChangeReceiver.getConnected());
    }

    /** A Parse push with extras but no data is dropped. */
    @Test
    public void parsePushWithoutDataShowsNothing() {
        // Only a channel extra is present, with no "com.parse.Data", so nothing is posted.
        new ParseDotComBroadcastReceiver().onReceive(app, new Intent("com.lorrilio.action.Album")
                .putExtra("com.parse.Channel", "news"));
        assertEquals(0, notifications().size());
    }
}
