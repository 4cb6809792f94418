package com.lorrilio.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackState;
import com.lorrilio.controller.RepeatMode;
import com.lorrilio.model.Song;
import com.lorrilio.testsupport.TestServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/** The host's part for the player tests: stream URLs the MediaPlayer knows, and the started service. */
abstract class PlayerTestSupport {
    static final String STREAM = "http://api.musicstream.example/files/tone.wav";

    private static ServiceController<DMusicService> service;

    final PlaybackController controller = PlaybackController.instance;

    /**
     * Starts the replacement server, tells the host's MediaPlayer about its stream, starts a new
     * service and puts the process-wide player back to its start (static state outlives a test).
     */
    @Before
    public void setUpPlayer() throws Exception {
        TestServer.ensureStarted();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = Robolectric.buildService(DMusicService.class).create();
        controller.setPlaybackState(PlaybackState.Stopped);
        controller.setCurrentTrack(null);
        controller.setRadioMode(false);
        controller.setShuffle(false);
        controller.setRepeatMode(RepeatMode.RepeatOff);
    }

    @After
    public void tearDownPlayer() {
        service.destroy();
    }

    /** Hands the service every command the app started for it, as Android would; returns the last. */
    static Intent runService() {
        Intent last = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && DMusicService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 1);
                last = intent;
            }
        }
        ShadowLooper.idleMainLooper();
        return last;
    }

    static DMusicService service() {
        return service.get();
    }

    /** Runs the service's commands until the player plays the song of this title. */
    static void waitForPlaying(String title) throws InterruptedException {
        waitFor(() -> {
            runService();
            PlaybackController controller = PlaybackController.instance;
            Song track = controller.getCurrentTrack();
            return controller.isPlaying() && track != null && title.equals(track.getTitle());
        });
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", ok);
    }
}
