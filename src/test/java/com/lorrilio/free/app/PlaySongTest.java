/*
 * Tests for play_song and IMusicService, fed by the intent the song search list sends for its
 * first row. Robolectric neither delivers service starts nor plays streams. So setUp creates one
 * IMusicService through a ServiceController, makes any bindService to it return that instance's
 * binder, and registers fake 60-second media for the two tone URLs. serviceStarts then hands each
 * start that play_song requests to that same instance. The player controller is kept in a field so
 * tearDown can end its polling thread before the service is destroyed. logIn and server share the
 * token "tok7a1b2c3" and uid "7" with the local test server.
 */
package com.lorrilio.free.app;

import static com.lorrilio.free.app.BrowseTest.loaded;
import static com.lorrilio.free.app.BrowseTest.next;
import static com.lorrilio.free.app.BrowseTest.tap;
import static com.lorrilio.free.app.BrowseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.lorrilio.testsupport.TestServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playing music with play_song and IMusicService, from the intent that a song list sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaySongTest {

    /**
     * Context whose preferences and databases are the ones play_song and the service use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The single IMusicService instance that both binding and hand-delivered starts reach.
     */
    private ServiceController<IMusicService> service;
    /**
     * The last play_song built by play(); null until a test opens one, which stopPolling checks.
     */
    private ActivityController<play_song> player;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        // the Application's start asks for push registration: only the player's start is handed on below
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // the host's part: Robolectric runs no service and plays no stream by itself
        service = Robolectric.buildService(IMusicService.class).create();
        // Binding to IMusicService from anywhere now yields this service's onBind result, so the
        // screen and the test drive the same instance.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, IMusicService.class), service.get().onBind(null));
        // MediaInfo(60000, 0) gives each stream a 60000 ms duration and no preparation delay, so a
        // song completes after 60 seconds of looper time.
        for (String host : new String[] { "apps.songsearch.example", "apps.tunewave.example" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + host + "/files/tone.wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Polling is stopped before destroy so the player's thread does not keep working against a
        // destroyed service.
        stopPolling();
        service.destroy();
    }

    /** Ends the player's polling thread, as leaving the screen does, and lets its last updates run. */
    private void stopPolling() throws Exception {
        if (player != null) {
            // Clearing bind is what ends the polling thread. The 300 ms sleep lets the thread see
            // the change, and the idle runs whatever it posted to the main looper.
            player.get().bind = false;
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The intent that the song search list sends for its first row. */
    private static Intent songList(String text) throws Exception {
        // Loads the song results for the text and returns the intent that tapping row 0 starts.
        return tap(loaded(search_songs.class, new Intent().putExtra("search_string", text)), 0);
    }

    /** Hands the start that play_song asked for to the service, as Android would. */
    private void serviceStarts() throws Exception {
        // Spins for up to 5000 ms until a started-service request appears. If none arrives,
        // getNextStartedService gives null and the startCommand below receives no intent.
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // at once: until the service has its list the player polls it without pause
        for (long end = System.currentTimeMillis() + 5000; shadow.peekNextStartedService() == null
                && System.currentTimeMillis() < end;) {
            Thread.yield();
        }
        // Flags 0 and start id 1 are passed, as for a first start.
        service.withIntent(shadow.getNextStartedService()).startCommand(0, 1);
    }

    private play_song play(Intent intent) throws Exception {
        // Only create() runs first: in "normal" mode the service gets its start before the screen
        // starts and resumes. The controller goes into the field so stopPolling can reach it.
        player = Robolectric.buildActivity(play_song.class, intent).create();
        if ("normal".equals(intent.getStringExtra("mode"))) {
            serviceStarts();
        }
        return player.start().postCreate(null).resume().visible().get();
    }

    private static void shows(play_song screen, String song) throws Exception {
        TextView title = (TextView) screen.findViewById(R.id.ps_song_name);
        // Waits for the title view to show exactly that song name.
        waitFor(() -> song.equals(title.getText().toString()));
    }

    private static void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        // The read through Util.getTokenAndUid comes before the insert, which relies on tb_token
        // existing.
        Util.getTokenAndUid(app.openOrCreateDatabase("db_token", Context.MODE_PRIVATE, null));
        app.openOrCreateDatabase("db_token", Context.MODE_PRIVATE, null)
                .execSQL("insert into tb_token (token, uid) values (?, ?)", new Object[] { "tok7a1b2c3", "7" });
        // Both halves of being logged in are written: the token row for uid 7 and the "successful"
        // login flag.
        app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putString("login", "successful").commit();
    }

    private static String server(String path) throws Exception {
        // Sends a request with the shared token to the test server's API at the given path and
        // returns the answer body for the caller to search.
        return new ExclusiveHandler("http://apps.tunewave.example/api/v1/" + path, "tok7a1b2c3").make_connection();
    }

    /** The next dialog that the player shows after the given one. */
    private static AlertDialog dialog(AlertDialog after) throws Exception {
        // The dialog must be showing, must not be a progress dialog and must not be the given one;
        // a null argument accepts any such dialog.
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != after && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void playsTheListMovingWithNextAndPreviousAndPauseToggles() throws Exception {
        play_song screen = play(songList("rain"));
        shows(screen, "Rain Song");
        assertEquals("Asha Rao", ((TextView) screen.findViewById(R.id.ps_singer_name)).getText().toString());
        // Waits until the album picture is a bitmap 16 pixels wide, the width of the image the
        // test server sends.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.album_pic)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.album_pic)).getDrawable()).getBitmap().getWidth() == 16);
        assertTrue(service.get().sStarted());

        Button pause = (Button) screen.findViewById(R.id.pause);
        pause.performClick();
        // Each pause click toggles the button background between R.drawable.pb and
        // R.drawable.pause_buttonn.
        assertEquals(R.drawable.pb, Shadows.shadowOf(pause.getBackground()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.pause_buttonn, Shadows.shadowOf(pause.getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.next).performClick();
        // Next makes play_song ask for a new service start, which has to be delivered by hand
        // before the title changes; the same holds for previous.
        serviceStarts();
        shows(screen, "Last Train");
        assertEquals(1, service.get().getPosition());
        screen.findViewById(R.id.prev).performClick();
        serviceStarts();
        shows(screen, "Rain Song");
    }

    @Test
    public void inLandscapeThePlayerOpensAndIsLeftWithoutACrash() throws Exception {
        // Sets landscape qualifiers and runs the whole lifecycle in "now_playing" mode, which asks
        // for no service start.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(play_song.class, new Intent().putExtra("mode", "now_playing")).setup().pause().stop().destroy();
    }

    @Test
    public void nowPlayingOpensThePlayerOnTheRunningService() throws Exception {
        // The service is started straight from the song list intent, so it already plays when
        // FrontPage shows Now Playing. The intent from that control is not in "normal" mode, so
        // play() skips serviceStarts.
        service.withIntent(songList("rain")).startCommand(0, 1);
        HomeTest.musicServiceRuns();
        FrontPage home = Robolectric.buildActivity(FrontPage.class).setup().get();
        home.findViewById(R.id.NowPlaying).performClick();
        play_song screen = play(next(home));
        shows(screen, "Rain Song");
    }

    @Test
    public void nowPlayingLoggedInBeforeAnyLikesWereStored() throws Exception {
        // Login happens before anything has been stored under "iLikes".
        logIn();
        service.withIntent(songList("rain")).startCommand(0, 1);
        HomeTest.musicServiceRuns();
        FrontPage home = Robolectric.buildActivity(FrontPage.class).setup().get();
        home.findViewById(R.id.NowPlaying).performClick();
        shows(play(next(home)), "Rain Song");
    }

    @Test
    public void radioAsksThenQueuesTheServersSongsForTheCurrentOne() throws Exception {
        play_song screen = play(songList("rain"));
        shows(screen, "Rain Song");
        screen.findViewById(R.id.radio_button).performClick();
        // Confirms the dialog that the radio button opens.
        dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getSharedPreferences("PrefFile", 0).getBoolean("radioOn", false));
        IMusicService music = service.get();
        assertEquals("Rain Song", music.song_name[0]);
        assertTrue(music.no_of_songs > 2);
        // The song at index 1 of the service's list must be one that the server's radio answer for
        // song 1001 names.
        assertTrue(server("radio/song/1001").contains("\"Name\":\"" + music.song_name[1] + "\""));
    }

    @Test
    public void radioThatGetsNoAnswerEndsItsLoadingAndStaysOff() throws Exception {
        play_song screen = play(songList("rain"));
        shows(screen, "Rain Song");
        // the radio's plain http request meets a closed port
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            screen.findViewById(R.id.radio_button).performClick();
            dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            waitFor(() -> screen.findViewById(R.id.radio_loading).getVisibility() != android.view.View.VISIBLE);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(screen.findViewById(R.id.radio_button).isEnabled() && screen.findViewById(R.id.next).isEnabled());
        // The default here is true, so the check fails if "radioOn" was never written.
        assertTrue(!app.getSharedPreferences("PrefFile", 0).getBoolean("radioOn", true));
    }

    @Test
    public void likeDislikeAndFavouriteAreRecordedByTheServerWhenLoggedIn() throws Exception {
        play_song loggedOut = play(songList("rain"));
        shows(loggedOut, "Rain Song");
        loggedOut.findViewById(R.id.like).performClick();
        assertEquals(Login.class.getName(), next(loggedOut).getComponent().getClassName());
        // The logged-out player's polling ends before a second player is opened.
        stopPolling();

        logIn();
        play_song screen = play(songList("rain"));
        shows(screen, "Rain Song");
        screen.findViewById(R.id.dislike).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("you disliked this song", ShadowToast.getTextOfLatestToast());
        // The server now holds Like -1 for song 1001 and uid 7.
        assertTrue(server("song/getlike/1001/7").contains("{\"Like\":-1,\"SongId\":1001}"));
        screen.findViewById(R.id.like).performClick();
        screen.findViewById(R.id.favs).performClick();
        // Like and favourite are sent in the background, so this polls both records. A failed
        // request counts as not yet done instead of failing the test.
        waitFor(() -> {
            try {
                return server("song/getlike/1001/7").contains("{\"Like\":1,\"SongId\":1001}")
                        && server("song/getfavorite/1001/7").contains("{\"Like\":1,\"SongId\":1001}");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aDislikeOfAnUnmarkedSongIsKeptWithTheStoredLikes() throws Exception {
        logIn();
        android.content.SharedPreferences prefs = app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
        play_song screen = play(songList("train"));
        shows(screen, "Last Train");
        // Waits until the stored likes list "Last Train" (song 1012) with Like 0, so the dislike
        // below changes an entry that exists.
        waitFor(() -> prefs.getString("iLikes", "").contains("{\"Like\":0,\"SongId\":1012}"));
        screen.findViewById(R.id.dislike).performClick();
        waitFor(() -> "you disliked this song".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.getString("iLikes", "").contains("{\"Like\":-1,\"SongId\":1012}"));
    }

    @Test
    public void addsTheSongToAnExistingOrANewSmartList() throws Exception {
        logIn();
        play_song screen = play(songList("train"));
        shows(screen, "Last Train");
        screen.findViewById(R.id.addPlaylist).performClick();
        AlertDialog choice = dialog(null);
        // The positive button of the first dialog leads to a second dialog, whose positive button
        // adds the song. The server's smartlist 511 then contains it.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(choice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Song added to playlist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("smartlist/511").contains("Last Train"));

        // Keeps the dialog showing now, so the next dialog(...) wait skips it.
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.addPlaylist).performClick();
        choice = dialog(added);
        // The negative button leads to a dialog asking for a new list name.
        choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog name = dialog(choice);
        ((EditText) name.findViewById(R.id.uname_id)).setText("Night Drive");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Playlist created and Song added to it".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("smartlist/list/7").contains("Night Drive"));
    }

    @Test
    public void sharesTheSongThroughTheChosenApp() throws Exception {
        // Registers two share targets for ACTION_SEND with type text/plain and the default
        // category, so the chooser lists two items.
        for (String label : new String[] { "Facebook", "Notes" }) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = label;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "example." + label.toLowerCase();
            info.activityInfo.name = "example." + label.toLowerCase() + ".Share";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain").addCategory(Intent.CATEGORY_DEFAULT), info);
        }
        play_song screen = play(songList("rain"));
        shows(screen, "Rain Song");
        screen.findViewById(R.id.share).performClick();
        AlertDialog chooser = dialog(null);
        ListView items = chooser.getListView();
        assertEquals(2, items.getCount());
        Shadows.shadowOf(chooser).clickOnItem(0);
        // Choosing the first target starts no activity.
        assertEquals(null, next(screen));
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.share).performClick();
        // The same chooser object is shown again by the second share click.
        waitFor(chooser::isShowing);
        Shadows.shadowOf(chooser).clickOnItem(1);
        Intent sent = next(screen);
        assertEquals("example.notes.Share", sent.getComponent().getClassName());
        // The second target receives an explicit intent whose text begins with the song and album
        // names.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to song Rain Song from Monsoon Nights"));
    }

    @Test
    public void theServicePlaysOnToTheEndOfTheListThenStops() throws Exception {
        // No screen is involved: the service is started directly and the looper alone advances
        // playback.
        service.withIntent(songList("rain")).startCommand(0, 1);
        IMusicService music = service.get();
        ShadowLooper.idleMainLooper();
        assertTrue(music.sStarted());
        // 61 seconds exceed the 60000 ms length, so the first song completes and the service moves
        // to "Last Train"; another 61 seconds end the list.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(music.getSongCompleted());
        assertEquals("Last Train", music.getSong_name());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(music.sStopped());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheNetworkFailure() throws Exception {
        // Registering an IOException for the songsearch URL makes setting that data source fail,
        // which the player reports with a "Network Failure!!" dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://apps.songsearch.example/files/tone.wav"),
                new IOException("unreachable"));
        play(songList("rain"));
        assertEquals("Network Failure!!", Shadows.shadowOf(dialog(null)).getTitle().toString());
    }
}
