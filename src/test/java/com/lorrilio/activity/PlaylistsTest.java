/*
 * Covers the playlist screens end to end against the test server: creating a playlist, the edit
 * screen's reorder, remove, rename, save and delete, its row icons and its state across
 * recreation, and picking an existing playlist. Tests set up state both through the activities and
 * directly through the server API and the local repositories, then check both sides. Because saves
 * reach the server and the local database asynchronously, the checks poll with UiWait. The private
 * helper serverPlaylist reads the test user's playlists back from the server by name.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.data.PlaylistRepository;
import com.lorrilio.data.SongRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Playlist;
import com.lorrilio.model.Song;
import com.lorrilio.testsupport.AccountTestSupport;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Create, edit and pick a playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to the server, either through the screens or through ApiClient
        // directly.
        TestServer.ensureStarted();
    }

    /** The server's playlist of the test user with this name, or null. */
    private static JsonObject serverPlaylist(String name) {
        // Fetches up to 100 of user 7's playlists and returns the first whose name matches
        // exactly; later duplicates are ignored.
        for (JsonElement item : ApiClient.<JsonObject>get("user/7/playlists?start=0&count=100", JsonObject.class)
                .getData().getAsJsonArray("items")) {
            if (name.equals(item.getAsJsonObject().get("name").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A trimmed name of two or more characters creates the playlist on the server and locally. */
    @Test
    public void createAPlaylist() {
        // Creating requires an account; logged out the screen sends the user to login instead.
        AccountTestSupport.logIn();
        PlaylistCreateActivity create = Robolectric.buildActivity(PlaylistCreateActivity.class,
                new Intent().putExtra("serverIds", new long[] {1001, 1011})).setup().get();
        EditText name = (EditText) create.findViewById(R.id.nameEditText);
        // " a " trims to one character, below the two-character minimum, so an error toast is
        // shown and the screen stays open.
        name.setText(" a ");
        create.findViewById(R.id.createPlaylistButton).performClick();
        assertEquals(create.getString(R.string.playlist_name_error), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // The surrounding spaces are trimmed, so the server stores "Road Trip".
        name.setText("  Road Trip ");
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("For the car");
        ((ToggleButton) create.findViewById(R.id.isPrivate)).setChecked(true);
        create.findViewById(R.id.createPlaylistButton).performClick();
        assertTrue(create.isFinishing());
        // Creation reaches the server asynchronously after the screen finishes, so the test polls
        // for it.
        assertTrue(UiWait.until(() -> serverPlaylist("Road Trip") != null));
        JsonObject created = serverPlaylist("Road Trip");
        assertEquals("private", created.get("privacy").getAsString());
        long serverId = created.get("serverId").getAsLong();
        // The local copy is written after the server returns the new server id, so it is looked up
        // by that id.
        assertTrue(UiWait.until(() -> PlaylistRepository.findByServerId(serverId) != null));
        assertEquals("For the car", PlaylistRepository.findByServerId(serverId).getDescription());
    }

    @Test
    public void loggedOutCreateAsksToLogIn() {
        // Without login, setup immediately starts login with the action that resumes adding to a
        // new playlist.
        PlaylistCreateActivity create = Robolectric.buildActivity(PlaylistCreateActivity.class).setup().get();
        Intent login = shadowOf(create).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("addToNewPlaylist", login.getStringExtra("lorrilioAction"));
    }

    /** Reorder by drag-sort, remove a track, rename and save; then delete. */
    @Test
    public void editReordersRenamesAndDeletes() {
        AccountTestSupport.logIn();
        // The playlist is created straight on the server for user 7, giving a server id without
        // using the create screen.
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", "7");
        form.put("name", "Edit Me");
        form.put("privacy", "public");
        long serverId = ApiClient.<JsonObject>post("playlist", form, JsonObject.class).getData().get("serverId").getAsLong();
        // The edit screen looks the tracks up locally, so each server id gets a saved song.
        for (long id : new long[] {1001, 1011, 2001}) {
            Song song = new Song();
            song.setServerId(id);
            song.setTitle("Song " + id);
            SongRepository.instance.save(song);
        }
        Playlist playlist = new Playlist();
        playlist.setServerId(serverId);
        playlist.setName("Edit Me");
        playlist.setDescription("");
        playlist.setPrivacy("public");
        playlist.setUserId(7);
        // The local row links the server playlist to the id the edit screen receives.
        long localId = PlaylistRepository.instance.insert(playlist);

        PlaylistEditActivity edit = Robolectric.buildActivity(PlaylistEditActivity.class, new Intent()
                .putExtra("title", "Edit Me").putExtra("id", localId).putExtra("userServerId", 7L)
                .putExtra("trackIds", new long[] {1001, 1011, 2001})).setup().get();
        assertEquals("Edit Me", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());
        // Moving row 0 to position 2 turns 1001, 1011, 2001 into 1011, 2001, 1001.
        edit.drop(0, 2);
        // The first row of the edit track list is now 1011; its row id becomes the delete button's
        // tag, as a row's own button would carry it.
        android.database.Cursor rows = com.lorrilio.data.TrackCursors.forPlaylist(EditTrackListActivity.getTrackListId());
        rows.moveToFirst();
        android.view.View remove = new android.view.View(edit);
        remove.setTag(rows.getString(rows.getColumnIndexOrThrow("_id")));
        rows.close();
        // Removing 1011 leaves 2001, 1001, the order the saved result must carry.
        edit.onClickDeleteTrack(remove);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("Edited");
        // Save is triggered through the menu handler with a hand-built item holding the OK id.
        edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, R.id.okMenuId, 0, 0, "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertArrayEquals(new long[] {2001, 1001}, shadowOf(edit).getResultIntent().getLongArrayExtra("trackIds"));
        // Renaming replaces the name on the server, so the test waits until the new name exists
        // and the old one is gone.
        assertTrue(UiWait.until(() -> serverPlaylist("Edited") != null && serverPlaylist("Edit Me") == null));
        long editedId = serverPlaylist("Edited").get("serverId").getAsLong();
        // The first song of the renamed server playlist must follow the edited order.
        JsonObject first = ApiClient.<JsonObject>get("playlist/" + editedId + "?user_id=7", JsonObject.class).getData()
                .getAsJsonArray("songs").get(0).getAsJsonObject();
        assertEquals(2001, first.get("serverId").getAsLong());

        assertTrue(UiWait.until(() -> PlaylistRepository.findByServerId(editedId) != null));
        // A second edit screen for the renamed playlist, with a single track, is used to test
        // delete.
        PlaylistEditActivity delete = Robolectric.buildActivity(PlaylistEditActivity.class, new Intent()
                .putExtra("title", "Edited").putExtra("id", PlaylistRepository.findByServerId(editedId).getId())
                .putExtra("trackIds", new long[] {1001})).setup().get();
        // The track list id is shared, so this proves the new screen replaced the earlier list
        // with its one track.
        assertEquals(1, com.lorrilio.data.TrackSource.instance.getTracks(EditTrackListActivity.getTrackListId(), "trackListIndex").size());
        delete.onOptionsItemSelected(new ActionMenuItem(delete, 0, R.id.deleteMenuId, 0, 0, "Delete"));
        // Delete only proceeds after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the confirmation finish before the
        // result is read.
        ShadowLooper.idleMainLooper();
        // The result flag tells the caller that the playlist is gone.
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("isPlaylistDeleted", false));
        assertTrue(UiWait.until(() -> serverPlaylist("Edited") == null));
    }

    /** The rows show their album icons (images are on by default), and a rotation keeps a removal. */
    @Test
    public void editShowsIconsAndKeepsEditsOnRotation() {
        // The image path gives the row a cover to load instead of the default album icon.
        Song song = new Song();
        song.setServerId(1001);
        song.setImagePath("/files/cover.png");
        SongRepository.instance.save(song);
        Playlist playlist = new Playlist();
        playlist.setName("Icons");
        playlist.setPrivacy("public");
        // The playlist has no server id and the same track twice, so the removal below leaves one
        // of two identical rows.
        org.robolectric.android.controller.ActivityController<PlaylistEditActivity> page = Robolectric.buildActivity(
                PlaylistEditActivity.class, new Intent().putExtra("id", PlaylistRepository.instance.insert(playlist))
                .putExtra("trackIds", new long[] {1001, 1001})).setup();
        ListView list = page.get().getListView();
        // Rows load asynchronously; the count must exceed the headers before a track row exists.
        assertTrue(UiWait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
        ImageView icon = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.icon);
        // The icon loads asynchronously; any drawable other than the default grey album proves the
        // cover was loaded.
        assertTrue(UiWait.until(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_album_grey));

        android.view.View remove = new android.view.View(page.get());
        // The first track row's item id is tagged as a string, the same form the delete handler
        // reads.
        remove.setTag(String.valueOf(list.getAdapter().getItemId(list.getHeaderViewsCount())));
        page.get().onClickDeleteTrack(remove);
        // Recreating simulates a rotation; the removal must survive it.
        page.recreate();
        assertEquals(1, com.lorrilio.data.TrackSource.instance.getTracks(EditTrackListActivity.getTrackListId(), "trackListIndex").size());
    }

    /** The user's playlists are listed and the pick goes back with the caller's extras. */
    @Test
    public void selectAPlaylistReturnsThePick() {
        AccountTestSupport.logIn();
        // The action and server ids stand for the caller's extras, which must come back unchanged
        // with the pick.
        PlaylistSelectActivity select = Robolectric.buildActivity(PlaylistSelectActivity.class, new Intent()
                .putExtra("lorrilioAction", "addToExistingPlaylist").putExtra("serverIds", new long[] {1002}))
                .setup().get();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        assertTrue(UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Keeps the last row titled "My Favourites"; if none matches, the position stays -1.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("My Favourites".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // No view is needed because the list's click listener works from the position.
        list.performItemClick(null, position, position);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The chosen playlist comes back as its server id, 511 for "My Favourites".
        assertEquals(511, result.getLongExtra("playlistId", 0));
        assertArrayEquals(new long[] {1002}, result.getLongArrayExtra("serverIds"));
    }
}
