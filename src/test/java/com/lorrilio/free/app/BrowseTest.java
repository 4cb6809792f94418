package com.lorrilio.free.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.testsupport.TestServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Issue 3: browsing the catalogue from the home screen's tiles down to the intent that plays a song. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts a list screen with the intent and waits for its list. */
    static <T extends ListActivity> T loaded(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        return activity;
    }

    /** The text of view id in list row position. */
    static String text(ListActivity activity, int position, int id) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a list row and returns the intent that the screen started. */
    static Intent tap(ListActivity activity, int position) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return next(activity);
    }

    static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void featuredAlbumOpensItsSongs() throws Exception {
        Exclusive featured = loaded(Exclusive.class, new Intent());
        assertEquals(2, featured.getListAdapter().getCount());
        assertEquals("Monsoon Nights", text(featured, 0, R.id.label));
        Intent open = tap(featured, 0);
        assertEquals(AlbumPage.class.getName(), open.getComponent().getClassName());

        AlbumPage album = loaded(AlbumPage.class, open);
        assertEquals("Monsoon Nights Songs", album.getTitle().toString());
        // row 0 is the related videos header
        Intent play = tap(album, 2);
        assertEquals(play_song.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
        assertArrayEquals(new String[] {"Rain Song", "Clouds", "Wet Streets"}, play.getStringArrayExtra("song_name"));
    }

    @Test
    public void topTenChartPlaysAllAndShuffles() throws Exception {
        TopTen charts = loaded(TopTen.class, new Intent());
        assertEquals("Hindi Top Ten", text(charts, 0, R.id.label));
        top_songs_list songs = loaded(top_songs_list.class, tap(charts, 0));
        assertEquals("Hindi Top Ten Songs", songs.getTitle().toString());
        assertEquals(7, songs.getListAdapter().getCount());
        assertEquals("Neon Sky", text(songs, 0, R.id.song_name));

        songs.findViewById(R.id.playall).performClick();
        Intent play = next(songs);
        assertEquals("topten", play.getStringExtra("type"));
        assertEquals(7, play.getIntExtra("no_of_songs", 0));
        assertEquals("Neon Sky", play.getStringArrayExtra("song_name")[0]);
        songs.findViewById(R.id.shuffle).performClick();
        String[] shuffled = next(songs).getStringArrayExtra("song_name").clone();
        java.util.Arrays.sort(shuffled);
        String[] all = play.getStringArrayExtra("song_name").clone();
        java.util.Arrays.sort(all);
        assertArrayEquals(all, shuffled);
    }

    @Test
    public void allMusicCategoryPagesAlbumsDownToSongs() throws Exception {
        Categories categories = loaded(Categories.class, new Intent());
        assertEquals("Hindi", text(categories, 0, R.id.label));
        cat_albums_list lists = loaded(cat_albums_list.class, tap(categories, 0));
        assertEquals("Latest", text(lists, 0, R.id.label));
        cat_albums_playlist albums = loaded(cat_albums_playlist.class, tap(lists, 0));
        // page 1: City Lights and the restricted Closed Doors, which is left out; then "Load more results"
        ListView list = albums.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("City Lights", text(albums, 0, R.id.playlist_name));
        tap(albums, 1);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
        assertEquals("Desert Wind", text(albums, 2, R.id.playlist_name));

        Intent open = tap(albums, 1);
        assertEquals("Monsoon Nights", open.getStringArrayExtra("song_name")[1]);
        search_albums_song songs = loaded(search_albums_song.class, open);
        // row 0 opens the album's related videos, the songs follow
        assertEquals(RelatedVideos.class.getName(), tap(songs, 0).getComponent().getClassName());
        Intent play = tap(songs, 1);
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals("Rain Song", play.getStringArrayExtra("song_name")[0]);
    }
}
