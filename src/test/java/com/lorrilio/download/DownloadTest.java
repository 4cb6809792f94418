/*
 * Robolectric tests exercise song downloads end to end. Commands are sent to MusicDownloadService,
 * the queue lives in DownloadManager.INSTANCE, and the tests cover the queue screen, the sync and
 * delete settings, SyncService updating a stored playlist, and the My Downloads screen. Every test
 * starts the shared TestServer. A test that needs downloads calls subscribe, and tearDown clears
 * the subscription again so no later test inherits it. waitFor alternates running queued
 * main-looper tasks with short sleeps until a condition holds, or fails with "timed out".
 */
package com.lorrilio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.activity.DownloadPreferenceActivity;
import com.lorrilio.activity.AlbumActivity;
import com.lorrilio.activity.DownloadQueueActivity;
import com.lorrilio.activity.MyDownloadsActivity;
import com.lorrilio.activity.OfflineMode;
import com.lorrilio.activity.PlayerActivity;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.fragment.TabFragment;
import com.lorrilio.free.app.R;
import com.lorrilio.model.Album;
import com.lorrilio.data.SongRepository;
import com.lorrilio.data.SubscriptionRepository;
import com.lorrilio.data.TrackListRepository;
import com.lorrilio.db.DatabaseHelper;
import com.lorrilio.dialog.DeleteDownloadsDialog;
import com.lorrilio.dialog.SyncDialog;
import com.lorrilio.model.Song;
import com.lorrilio.model.SubscriptionPlan;
import com.lorrilio.model.store.AlbumStore;
import com.lorrilio.model.store.PlaylistStore;
import com.lorrilio.service.MusicDownloadService;
import com.lorrilio.service.SyncService;
import com.lorrilio.sync.SyncedPlaylist;
import com.lorrilio.testsupport.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Downloads through the download service, the queue screen, the settings and sync. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Clears the subscription so the next test starts unsubscribed; the unsubscribed test
        // depends on this.
        SubscriptionRepository.update(null);
    }

    /** Only test code makes the user a subscriber. */
    private static void subscribe() {
        // A status holding an empty plan is enough for the repository to treat the user as a
        // subscriber.
        SubscriptionRepository.SubscriptionStatus status = new SubscriptionRepository.SubscriptionStatus();
        status.plan = new SubscriptionPlan();
        SubscriptionRepository.update(status);
    }

    /** Sends the download service a command as the app's senders do. */
    private static void command(String command, String entity, String idExtra, Object id) {
        Intent intent = new Intent().putExtra("com.lorrilio.subscription.command", command)
                .putExtra("com.lorrilio.subscription.extra.entity", entity);
        // Track ids go as a long[], album and playlist ids as a boxed Long, and a null id adds no
        // id extra at all.
        if (id instanceof long[]) {
            intent.putExtra(idExtra, (long[]) id);
        } else if (id != null) {
            intent.putExtra(idExtra, (Long) id);
        }
        // Each command creates a new service instance and delivers one start command to it.
        Robolectric.buildService(MusicDownloadService.class, intent).create().startCommand(0, 1);
    }

    private static boolean downloaded(long id) {
        Song song = SongRepository.instance.findById(id);
        // A song counts as downloaded only if it has a local path and a file exists there, so a
        // path left behind after its file is deleted counts as not downloaded.
        return song != null && song.getLocalPath() != null && new File(song.getLocalPath()).isFile();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling the main looper plus a 20 ms sleep, roughly 6 seconds
        // before the final check.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so success on the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void downloadCommandsFetchASongAnAlbumAndAPlaylist() throws Exception {
        subscribe();
        Intent play = new Intent().putExtra("lorrilioAction", "playNow").putExtra("entityType", "song")
                .putExtra("serverId", 1001L);
        // The player is opened on song 1001 first so its download label can be watched when the
        // download ends.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        command("com.lorrilio.subscription.command.download", "song", "com.lorrilio.subscription.extra.track_ids",
                new long[] {1001});
        waitFor(() -> downloaded(1001));
        TextView label = (TextView) player.findViewById(R.id.download_label);
        waitFor(() -> "Downloaded".contentEquals(label.getText()));

        // Album 102 is fetched into the local store before the album command, which then downloads
        // its tracks 1011 and 1012.
        AlbumStore.instance.fetchAlbum(102, null, null);
        command("com.lorrilio.subscription.command.download", "album", "com.lorrilio.subscription.extra.album_id", 102L);
        waitFor(() -> downloaded(1011) && downloaded(1012));

        PlaylistStore.instance.fetchPlaylist(502, null, null);
        command("com.lorrilio.subscription.command.download", "playlist", "com.lorrilio.subscription.extra.playlist_id", 502L);
        waitFor(() -> downloaded(2001));
        assertTrue(DownloadManager.INSTANCE.getQueuedSongs().isEmpty());
    }

    @Test
    public void unsubscribedOrNotAllowedADownloadRequestDownloadsNothing() throws Exception {
        command("com.lorrilio.subscription.command.download", "song", "com.lorrilio.subscription.extra.track_ids",
                new long[] {1002});
        // Nothing is expected to happen, so there is no condition to wait on and a fixed pause
        // stands in for one.
        Thread.sleep(500);
        assertFalse(downloaded(1002));
        assertTrue(DownloadManager.INSTANCE.getQueuedSongs().isEmpty());

        subscribe();
        // Song 1031 has a download permission of 0, as asserted below, so even a subscriber's
        // enqueue leaves the queue empty.
        DownloadManager.INSTANCE.enqueueTrackIds(new long[] {1031}, false);
        assertTrue(DownloadManager.INSTANCE.getQueuedSongs().isEmpty());
        assertEquals(0, SongRepository.instance.findById(1031).getDownloadPermission());
    }

    @Test
    public void queueScreenListsWhatIsQueuedAndWarnsOfLowStorage() throws Exception {
        subscribe();
        DownloadManager.INSTANCE.enqueueTrackIds(new long[] {1021, 1022}, true);
        // This extra asks the queue screen to show its low-storage dialog on open.
        Intent intent = new Intent().putExtra("com.lorrilio.downloadqueueactivity.show.low.storage.dialog", true);
        DownloadQueueActivity queue = Robolectric.buildActivity(DownloadQueueActivity.class, intent).setup().get();
        ListView list = ((TabFragment) queue.getSupportFragmentManager().findFragmentById(R.id.trackList)).getListView();
        // Header views are subtracted so that only the two queued songs are counted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the commands that a settings dialog sent to the download service. */
    private static void runSentCommand() {
        Intent sent;
        // getNextStartedService removes each recorded intent, so the loop ends once all are
        // drained; only those addressed to the download service are run.
        while ((sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (sent.getComponent() != null && MusicDownloadService.class.getName().equals(sent.getComponent().getClassName())) {
                Robolectric.buildService(MusicDownloadService.class, sent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void settingsSyncAndDeleteTheDownloads() throws Exception {
        subscribe();
        DownloadManager.INSTANCE.enqueueTrackIds(new long[] {1003}, true);
        DownloadManager.INSTANCE.startDownloads();
        // The downloaded file is deleted so that only the sync below can bring it back; delete
        // returning true shows the file existed.
        assertTrue(new File(SongRepository.instance.findById(1003).getLocalPath()).delete());

        DownloadPreferenceActivity settings = Robolectric.buildActivity(DownloadPreferenceActivity.class).setup().get();
        Preference sync = settings.findPreference("Sync downloads");
        assertTrue(sync.isEnabled());
        ((SyncDialog) sync).onClick(null, DialogInterface.BUTTON_POSITIVE);
        runSentCommand();
        waitFor(() -> downloaded(1003));

        ((DeleteDownloadsDialog) settings.findPreference("Delete downloads")).onClick(null, DialogInterface.BUTTON_POSITIVE);
        runSentCommand();
        // After the delete, the song's local path is cleared rather than left pointing at a
        // missing file.
        waitFor(() -> SongRepository.instance.findById(1003).getLocalPath() == null);
    }

    @Test
    public void syncBringsAStoredPlaylistInLineWithTheServer() throws Exception {
        subscribe();
        // getId is the local list id, which is distinct from server id 501 and is the one used in
        // the trackListEntry rows.
        long listId = PlaylistStore.instance.fetchPlaylist(501, null, null).getId();
        // Removing track 1002 from the stored list leaves 2 of the server's 3 songs.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("trackListEntry", "trackListId = ? AND trackId = ?", new String[] {String.valueOf(listId), "1002"});
        assertEquals(2, TrackListRepository.INSTANCE.getSongs(listId).size());

        // SyncService picks what to sync by the simple class name and the server id.
        Intent intent = new Intent().putExtra("classname", SyncedPlaylist.class.getSimpleName()).putExtra("id", 501L);
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        waitFor(() -> TrackListRepository.INSTANCE.getSongs(listId).size() == 3);
        // The restored song sits in the middle, so the sync keeps the server's order instead of
        // appending.
        assertEquals("Clouds", TrackListRepository.INSTANCE.getSongs(listId).get(1).getTitle());
    }

    /** The My Downloads list that shows rows of this kind, or null while there is none. */
    private static ListView listOf(MyDownloadsActivity screen, Class<?> rowType) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabFragment && fragment.getView() != null) {
                ListView list = ((TabFragment) fragment).getListView();
                int row = list.getHeaderViewsCount();
                // Only the first row after the headers is checked, so a tab counts if its first
                // data row has the given type.
                if (list.getCount() > row && rowType.isInstance(list.getItemAtPosition(row))) {
                    return list;
                }
            }
        }
        return null;
    }

    private static Intent tapFirst(MyDownloadsActivity screen, Class<?> rowType) {
        ListView list = listOf(screen, rowType);
        int row = list.getHeaderViewsCount();
        // The tap uses the adapter's view for that row and passes the row index as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void myDownloadsListsDownloadedSongsAndAlbumsAndOpensEachAsWhatItIs() throws Exception {
        subscribe();
        // Album 103 is stored and song 1021 is downloaded so that both an album row and a song row
        // can appear.
        AlbumStore.instance.fetchAlbum(103, null, null);
        DownloadManager.INSTANCE.enqueueTrackIds(new long[] {1021}, true);
        DownloadManager.INSTANCE.startDownloads();

        MyDownloadsActivity screen = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        waitFor(() -> listOf(screen, Album.class) != null && listOf(screen, Song.class) != null);
        Intent album = tapFirst(screen, Album.class);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(103, album.getLongExtra("serverId", -1));
        // An album opened from My Downloads is flagged to show downloaded songs only.
        assertTrue(album.getBooleanExtra("downloadedOnly", false));

        Intent song = tapFirst(screen, Song.class);
        assertEquals(PlayerActivity.class.getName(), song.getComponent().getClassName());
        // Tapping a song also makes it the playback controller's current track, besides opening
        // the player.
        assertEquals("Sand Dunes", PlaybackController.instance.getCurrentTrack().getTitle());
    }

    /** Leaving My Downloads takes the app back online: an album page opened afterwards stays open. */
    @Test
    public void leavingMyDownloadsEndsOfflineMode() {
        // The static flag is cleared first, then My Downloads is taken through its whole lifecycle
        // before the album page opens.
        OfflineMode.enabled = false;
        Robolectric.buildActivity(MyDownloadsActivity.class).setup().pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("entityType", "album").putExtra("serverId", 101L);
        // The album page must still be open after setup, rather than finishing itself.
        assertFalse(Robolectric.buildActivity(AlbumActivity.class, intent).setup().get().isFinishing());
    }
}
