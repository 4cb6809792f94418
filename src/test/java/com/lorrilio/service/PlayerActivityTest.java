/*
 * Tests PlayerActivity opened for album 101, its playback controls, its queue tab and its song
 * actions. They build on PlayerTestSupport: its inherited controller reflects playback state,
 * runService hands the pending service command to the service and returns that command's intent,
 * and waitFor and waitForPlaying poll until a condition holds. A screen click only sends a
 * command, so most clicks are followed by runService before the controller is checked.
 */
package com.lorrilio.service;

import static com.lorrilio.service.PlayerTestSupport.runService;
import static com.lorrilio.service.PlayerTestSupport.waitFor;
import static com.lorrilio.service.PlayerTestSupport.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.lorrilio.activity.LoginActivity;
import com.lorrilio.activity.PlayerActivity;
import com.lorrilio.activity.SelectSubscriptionActivity;
import com.lorrilio.controller.RepeatMode;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.fragment.PlayerQueueFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.model.PlayerQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/** The player screen started for an album, its controls, queue and actions. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends PlayerTestSupport {
    /** Starts the player as IntentUriHandlerActivity does for "play album 101" and lets it play. */
    private PlayerActivity playAlbum() throws Exception {
        // Extras "playNow", "album" and serverId 101 ask the player to play album 101 at once.
        Intent intent = new Intent().putExtra("lorrilioAction", "playNow").putExtra("entityType", "album")
                .putExtra("serverId", 101L);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Intent command = runService();
        // The first command delivered must be the one that plays the current queue track.
        assertEquals("com.lorrilio.free.app.action.PLAY_CURRENT_QUEUE_TRACK", command.getAction());
        waitFor(controller::isPlaying);
        return player;
    }

    /**
     * Clicks a control, then delivers the command that click sent.
     */
    private void click(PlayerActivity player, int id) throws Exception {
        player.findViewById(id).performClick();
        runService();
    }

    @Test
    public void playsAnAlbumAndItsControlsChangeWhatTheServicePlays() throws Exception {
        PlayerActivity player = playAlbum();
        // Album 101 puts three tracks into the queue, starting with "Rain Song".
        assertEquals(3, PlayerQueue.size());
        assertEquals("Rain Song", controller.getCurrentTrack().getTitle());
        waitFor(() -> "Rain Song".contentEquals(player.getTitle()));

        click(player, R.id.btn_play);
        assertTrue(controller.isPaused());
        click(player, R.id.btn_play);
        waitFor(controller::isPlaying);

        click(player, R.id.btn_next);
        waitForPlaying("Clouds");
        click(player, R.id.btn_prev);
        waitFor(() -> "Rain Song".equals(controller.getCurrentTrack().getTitle()));

        click(player, R.id.shuffleButton);
        assertTrue(controller.isShuffleOn());
        click(player, R.id.btn_repeat);
        assertEquals(RepeatMode.RepeatSong, controller.getRepeatMode());
        // With repeat set to RepeatSong, finishing the track sends a play-current-track command
        // again and the current title stays "Rain Song".
        controller.onTrackCompleted();
        assertEquals("com.lorrilio.free.app.action.PLAY_CURRENT_QUEUE_TRACK", runService().getAction());
        assertEquals("Rain Song", controller.getCurrentTrack().getTitle());

        controller.seekTo(60000);
        runService();
        // After seeking to 60000 ms and delivering the command, the service's MediaPlayer must
        // report at least that position.
        assertTrue(PlayerTestSupport.service().mediaPlayer.getCurrentPosition() >= 60000);
    }

    @Test
    public void aStationAskedForStillPlaysWhenThePlayerIsClosedFirst() throws Exception {
        Intent intent = new Intent().putExtra("lorrilioAction", "playNow").putExtra("entityType", "radiostation")
                .putExtra("serverId", 2L);
        // Exceptions thrown on any thread are captured here instead of ending the run. The
        // previous handler is put back in the finally block below.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.beginTransaction(); // holds the station's store, so the screen closes before the reply is kept
        try {
            // The whole lifecycle runs while the transaction blocks the store, so the screen is
            // gone before the station's reply can be kept.
            Robolectric.buildActivity(PlayerActivity.class, intent).setup().pause().stop().destroy();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        try {
            waitForPlaying("Harbour Lights");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        // The station must still play, and no thread may have thrown meanwhile.
        assertNull(crash.get());
    }

    @Test
    public void queueTabListsTheQueueAndAPickedRowPlays() throws Exception {
        PlayerActivity player = playAlbum();
        ListView queue = PlayerQueueFragment.getInstance().getListView();
        assertEquals(3, queue.getAdapter().getCount());
        // Clicks row 2 (id 2) of the queue list; after delivery the third track, "Wet Streets",
        // plays.
        queue.performItemClick(queue.getAdapter().getView(2, null, queue), 2, 2);
        runService();
        waitFor(() -> "Wet Streets".equals(controller.getCurrentTrack().getTitle()));
    }

    @Test
    public void likeDislikeAddAndShareThePlayingSong() throws Exception {
        PlayerActivity player = playAlbum();
        click(player, R.id.np_song_like);
        assertTrue(player.getPlayerModel().isLiked());

        // The dislike flag is checked before its command is delivered, so the model changes at
        // click time; disliking clears the like.
        player.findViewById(R.id.np_song_dislike).performClick();
        assertTrue(player.getPlayerModel().isDisliked());
        assertFalse(player.getPlayerModel().isLiked());
        runService();
        // Once delivered, the dislike moves playback on to "Clouds".
        waitFor(() -> "Clouds".equals(controller.getCurrentTrack().getTitle()));

        click(player, R.id.np_song_add);
        // In this test adding asks for a login first, so the Login screen starts.
        Intent login = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        click(player, R.id.np_song_download);
        // Download opens the subscription screen here instead of downloading.
        Intent subscribe = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(SelectSubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());

        click(player, R.id.np_song_share);
        Intent share = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }
}
