/*
 * Drives the album page through Robolectric against the local test server. Each test builds the
 * activity from an intent that mimics how the album page is opened, then polls the UI until the
 * server-loaded title and tracks appear. The tests check that tapping a track starts playback and
 * opens the player, that a recreated activity shows the list again, and that an intent without an
 * entity leaves the page without a list fragment.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lorrilio.controller.PlaybackController;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        // The album page loads its title and tracks from this server, so it must be running before
        // any activity is built.
        TestServer.ensureStarted();
    }

    @Test
    public void showsTheAlbumsTracksAndPlaysAChosenOne() {
        // as Navigator.openEntity sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        // The entity type and server id pick album 101 on the test server.
        intent.putExtra("entityType", "album");
        intent.putExtra("serverId", 101L);
        intent.putExtra("downloadedOnly", false);
        ActivityController<AlbumActivity> page = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        final AlbumActivity activity = page.get();
        // The title and rows arrive asynchronously, so the test polls until both the track
        // "Clouds" and the album title are on screen.
        assertTrue(UiWait.until(() -> UiWait.shows(activity.getWindow().getDecorView(), "Clouds")
                && "Monsoon Nights".contentEquals(activity.getTitle())));

        ListView list = activity.listFragment.getListView();
        // Positions count header views first, so this is the second track row: with one header,
        // position 2.
        int position = list.getHeaderViewsCount() + 1;
        // The row view comes from the adapter so the click handler sees a real row, as a user tap
        // would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        assertEquals("Clouds", PlaybackController.instance.getCurrentTrack().getTitle());
        assertEquals(PlayerActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing the page mirrors the started player screen moving it to the background.
        page.pause(); // the player screen covers the page
    }

    @Test
    public void aRecreatedPageShowsTheTracksAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("entityType", "album");
        intent.putExtra("serverId", 101L);
        ActivityController<AlbumActivity> page = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        assertTrue(UiWait.until(() -> UiWait.shows(page.get().getWindow().getDecorView(), "Clouds")));
        // Recreating destroys and rebuilds the activity, so the tracks must be reloaded or
        // restored for the second wait to pass.
        page.recreate(); // a rotation
        assertTrue(UiWait.until(() -> UiWait.shows(page.get().getWindow().getDecorView(), "Clouds")
                && page.get().listFragment.getListView().isShown()));
    }

    @Test
    public void aPageWithoutAnEntityStaysEmpty() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Without extras the page neither finishes nor creates its list fragment.
        assertTrue(!activity.isFinishing() && activity.listFragment == null);
    }
}
