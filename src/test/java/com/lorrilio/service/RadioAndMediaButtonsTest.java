/*
 * Drives the music service under Robolectric through the ways a user reaches it: station taps and
 * a link-style launch, media-button and noisy-audio broadcasts, and the foreground notification.
 * Each test changes the process-wide PlaybackController, then calls runService so the service
 * commands the app started are actually delivered, and waits with waitFor or waitForPlaying
 * because streams answer from the replacement server on other threads. PlayerTestSupport resets
 * the controller before each test and destroys the service after it.
 */
package com.lorrilio.service;

import static com.lorrilio.service.PlayerTestSupport.runService;
import static com.lorrilio.service.PlayerTestSupport.waitFor;
import static com.lorrilio.service.PlayerTestSupport.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.GridView;

import com.lorrilio.activity.FrontPageForRadio;
import com.lorrilio.activity.PlayerActivity;
import com.lorrilio.activity.RadioStationsActivity;
import com.lorrilio.data.TestSubscriptions;
import com.lorrilio.free.app.FrontPage;
import com.lorrilio.free.app.R;
import com.lorrilio.model.Song;
import com.lorrilio.model.store.AlbumStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Radio stations, the media buttons and the service's notification. */
@RunWith(RobolectricTestRunner.class)
public class RadioAndMediaButtonsTest extends PlayerTestSupport {
    /**
     * The cell view comes from the adapter, and the position also serves as the item id, so the
     * grid's click listener gets the same kind of arguments a real tap would give.
     */
    private static void tapStation(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void stationsComeFromTheServerAndATapPlaysOneAfterAskingWhenAnotherPlays() throws Exception {
        RadioStationsActivity radio = Robolectric.buildActivity(RadioStationsActivity.class).setup().get();
        GridView grid = (GridView) radio.findViewById(R.id.radio_grid_view);
        // The station list loads from the replacement server off the main thread, so this waits
        // until the adapter holds both stations before any cell is tapped.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        tapStation(grid, 0);
        waitForPlaying("Rain Song");
        assertTrue(controller.isRadioMode());
        assertEquals(1, controller.getRadioStationId());

        // A second launch with these extras asks for station 2 while station 1 is playing, so a
        // dialog asks first; its positive button accepts the switch.
        Intent link = new Intent().putExtra("startPlayingIfQuiet", true).putExtra("serverId", 2L);
        Robolectric.buildActivity(RadioStationsActivity.class, link).setup();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPlaying("Harbour Lights");
        assertEquals(2, controller.getRadioStationId());

        // This activity is checked only through the activity it starts: FrontPage, with the launch
        // extra naming the Radio screen.
        FrontPageForRadio trampoline = Robolectric.buildActivity(FrontPageForRadio.class).setup().get();
        Intent home = Shadows.shadowOf(trampoline).getNextStartedActivity();
        assertEquals(FrontPage.class.getName(), home.getComponent().getClassName());
        assertEquals("Radio", home.getStringExtra("com.lorrilio.launch.activity"));
    }

    /**
     * Sends a key-down media-button broadcast as a headset would; idling the main looper lets the
     * receiver run, and only then does runService find the service command that the receiver
     * started.
     */
    private static void press(int keyCode) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        ShadowLooper.idleMainLooper();
        runService();
    }

    @Test
    public void mediaButtonsPausePlayAndSkipAndTheNotificationOpensThePlayer() throws Exception {
        controller.playSongs(AlbumStore.instance.fetchAlbum(101, null, null).getSongs(), "album", "Monsoon Nights", 101);
        // runService delivers the commands playSongs started, and waitFor covers the stream being
        // prepared afterwards.
        runService();
        waitFor(controller::isPlaying);

        // The pause is asserted at once, with no waiting, while the play below it must wait for
        // the stream to start again.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(controller.isPaused());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitFor(controller::isPlaying);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitForPlaying("Clouds");
        // Audio becoming noisy goes through the same broadcast-then-command path as a key and must
        // leave the player paused.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        runService();
        assertTrue(controller.isPaused());

        // The toggle key starts playback again from the paused state.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(controller::isPlaying);
        // The notification's content PendingIntent is unwrapped to the intent it saved, which must
        // open PlayerActivity.
        Intent open = Shadows.shadowOf(Shadows.shadowOf(PlayerTestSupport.service()).getLastForegroundNotification()
                .contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aStreamResumedAfterPauseHoldsTheWifiLockAgain() throws Exception {
        controller.playSongs(AlbumStore.instance.fetchAlbum(101, null, null).getSongs(), "album", "Monsoon Nights", 101);
        runService();
        waitFor(controller::isPlaying);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitFor(controller::isPlaying);
        // The wifi lock is checked after a pause and a resume, not only after the first start of
        // the stream.
        assertTrue(PlayerTestSupport.service().wifiLock.isHeld());
    }

    @Test
    public void aDownloadWhoseFileIsGoneDoesNotPlayOfflineAndTheNextSongStillPlays() throws Exception {
        List<Song> songs = AlbumStore.instance.fetchAlbum(101, null, null).getSongs();
        // The first song is given a local file that does not exist; with a subscription and no
        // active network, the player must not start.
        songs.get(0).setLocalPath("/gone/rain_song.mp3");
        TestSubscriptions.subscribe();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        try {
            Shadows.shadowOf(cm).setActiveNetworkInfo(null);
            controller.playSongs(songs, "album", "Monsoon Nights", 101);
            runService();
            assertFalse(controller.isPlaying());
        } finally {
            // The network and the subscription are put back even if the assertion fails, so later
            // steps and tests are not left offline.
            Shadows.shadowOf(cm).setActiveNetworkInfo(network);
            TestSubscriptions.unsubscribe();
        }
        // With the network back, the next key skips the missing file and the second song, Clouds,
        // plays.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitForPlaying("Clouds");
    }
}
