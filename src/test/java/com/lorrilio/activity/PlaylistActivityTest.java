/*
 * Exercises the playlist page. For a playlist owned by the logged-in user the options menu offers
 * edit, which starts the edit screen with the track ids in order; a returned new order is written
 * to the page's queue, and a returned deletion flag closes the page. A page opened by a local id
 * that has no stored row gets an empty title, and another owner's playlist has no edit item.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.lorrilio.data.TrackSource;
import com.lorrilio.free.app.R;
import com.lorrilio.model.Song;
import com.lorrilio.testsupport.AccountTestSupport;
import com.lorrilio.testsupport.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest extends AccountTestSupport {

    @Test
    public void ownerEditsTheTracksAndADeleteClosesThePage() {
        // Login comes first so playlist 511 is recognised as the current user's.
        AccountTestSupport.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class);
        intent.putExtra("entityType", "playlist");
        intent.putExtra("serverId", 511L);
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        // Waits for both the loaded flag and a track title, since the menu depends on the loaded
        // playlist.
        assertTrue(UiWait.until(() -> activity.isLoaded()
                && UiWait.shows(activity.getWindow().getDecorView(), "Neon Sky")));

        // A standalone menu lets the test inspect what the activity adds to its options menu.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.editMenuId));
        activity.onOptionsItemSelected(menu.findItem(R.id.editMenuId));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(PlaylistEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the tracks' server ids in list order.
        assertArrayEquals(new long[] {1001, 1011, 2001}, edit.getLongArrayExtra("trackIds"));

        // Delivering the edit result as if the edit screen had returned reorders and trims the
        // stored tracks to 2001 then 1001.
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("trackIds", new long[] {2001, 1001}));
        // Sorting by track list index shows that the new order was saved, not only the membership.
        List<Song> saved = TrackSource.instance.getTracks(activity.getQueueItemId(), "trackListIndex");
        assertEquals(2, saved.size());
        assertEquals(2001, saved.get(0).getServerId());

        // A result carrying the deletion flag makes the page finish.
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isPlaylistDeleted", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlaylistWithNoStoredRowOpensEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class);
        intent.putExtra("entityType", "playlist");
        // The id extra is a local id with no matching row, unlike the server id used above.
        intent.putExtra("id", 987654L); // deleted meanwhile
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        // With nothing loaded the title is left empty.
        assertEquals("", activity.getTitle().toString());
    }

    @Test
    public void aPlaylistOfAnotherOwnerHasNoEdit() {
        AccountTestSupport.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class);
        intent.putExtra("entityType", "playlist");
        // Playlist 501 belongs to a different user than the one logged in.
        intent.putExtra("serverId", 501L);
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        assertTrue(UiWait.until(() -> activity.isLoaded()));
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // Without ownership the edit item is never added.
        assertNull(menu.findItem(R.id.editMenuId));
    }
}
