/*
 * Drives the shared PlaybackController singleton through queue movement under each repeat mode,
 * through shuffle, and through the radio skip quota, running under Robolectric so that the
 * commands the controller sends to the player show up as started-service intents. Because every
 * test uses the same controller instance, setUp resets radio, shuffle, repeat and playback state
 * and then loads a fresh three-song queue before each test. nextCommand drains Robolectric's
 * record of started services and keeps only the latest action, which is how the tests read what
 * the controller last told the service to do.
 */
package com.lorrilio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.controller.PlaybackState;
import com.lorrilio.controller.RepeatMode;
import com.lorrilio.model.PlayerQueue;
import com.lorrilio.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The rules playback rests on: moving through the queue with repeat and shuffle, and the radio skip quota. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private final PlaybackController controller = PlaybackController.instance;

    /**
     * Every mode is reset before the queue is loaded, so each test starts from radio off, shuffle
     * off, repeat off and a stopped player, whatever the previous test left behind.
     */
    @Before
    public void setUp() {
        controller.setRadioMode(false);
        controller.setShuffle(false);
        controller.setRepeatMode(RepeatMode.RepeatOff);
        controller.setPlaybackState(PlaybackState.Stopped);
        // Each song carries only a server id, 1, 2 or 3, and the tests tell songs apart by that id
        // alone.
        List<Song> songs = new ArrayList<Song>();
        for (long id = 1; id <= 3; id++) {
            Song song = new Song();
            song.setServerId(id);
            songs.add(song);
        }
        // After this call the current song is id 1, which is why the first getNextSong in a test
        // returns id 2.
        controller.playSongs(songs, "album", "A", 1);
    }

    /**
     * Pops started-service intents until none remain and returns the action of the last one, so
     * older commands, such as any sent while loading the queue, are dropped; it returns null when
     * nothing was started.
     */
    private static String nextCommand() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String last = null;
        while (intent != null) {
            last = intent.getAction();
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return last;
    }

    @Test
    public void queueEndsWithRepeatOffWrapsWithRepeatListAndRepeatSongReplays() {
        // With repeat off the queue goes 1 to 2 to 3 and then yields null instead of wrapping, and
        // completing that last track sends STOP.
        assertEquals(2, controller.getNextSong().getServerId());
        assertEquals(3, controller.getNextSong().getServerId());
        assertNull(controller.getNextSong());
        controller.onTrackCompleted();
        assertEquals("com.lorrilio.free.app.action.STOP", nextCommand());

        // Under RepeatList, moving past id 3 wraps to id 1 and moving back from id 1 wraps to id
        // 3, so id 3 is current afterwards.
        controller.setRepeatMode(RepeatMode.RepeatList);
        assertEquals(1, controller.getNextSong().getServerId());
        assertEquals(3, controller.getPreviousSong().getServerId());

        // Under RepeatSong, completing a track replays the current queue track instead of
        // advancing, so id 3 stays current.
        controller.setRepeatMode(RepeatMode.RepeatSong);
        controller.onTrackCompleted();
        assertEquals("com.lorrilio.free.app.action.PLAY_CURRENT_QUEUE_TRACK", nextCommand());
        assertEquals(3, PlaybackController.getCurrentSong().getServerId());
    }

    @Test
    public void shuffleNeverPicksTheSongThatPlays() {
        // Each of the 20 draws is compared with whatever is current at that moment, so with three
        // songs every pick must come from the other two; the size check shows that shuffling
        // neither adds nor drops songs.
        controller.setShuffle(true);
        for (int i = 0; i < 20; i++) {
            long playing = PlaybackController.getCurrentSong().getServerId();
            assertNotEquals(playing, controller.getNextSong().getServerId());
        }
        assertEquals(3, PlayerQueue.size());
    }

    @Test
    public void radioSkipsAreLimitedToFiveAnHourWhenSignedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Five checks pass and the sixth fails, so each passing check uses up one skip; after
        // radio mode is switched off the check passes again.
        controller.setRadioMode(true, false, false);
        for (int i = 0; i < 5; i++) {
            assertTrue(NowPlayingFragment.canSkipRadioSong(activity));
        }
        assertFalse(NowPlayingFragment.canSkipRadioSong(activity));
        controller.setRadioMode(false);
        assertTrue(NowPlayingFragment.canSkipRadioSong(activity));
    }
}
