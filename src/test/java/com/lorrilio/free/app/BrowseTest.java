/*
 * Walks the catalogue screens against the test server: each test starts a list screen, waits for
 * its adapter, taps rows and checks the intents the screen starts, following the chain down to
 * play_song or the song page. Static helpers, also used by AdsUpgradeTest, do most of the work:
 * waitFor pumps the main looper until a condition holds, loaded starts a screen and waits for its
 * list, tap clicks a row and returns the next started activity, text reads a view in a row, and
 * with builds an intent carrying extras. Some tests call ExclusiveHandler directly through get to
 * create, change and read smart playlists on the server, and then check a screen's effect in the
 * server's answers. Failure cases check that a load which fails starts no player, says so in a
 * dialog, or, once the screen has been left, shows no error dialog.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Browsing the catalogue from the home screen's tiles down to the intent that plays a song. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Runs up to 500 rounds of pending main-looper tasks with 20 ms sleeps, about 10 seconds in
     * all, and stops early once the condition holds; background loads post their results to the
     * main looper, so idling it is what delivers them, and the final idle and check fail the test
     * with "timed out" if the condition never held.
     */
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
        // setup takes the screen through create, start and resume, but the list adapter is set
        // only once the screen's data has arrived, so the helper waits for a non-null adapter.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        return activity;
    }

    /** The text of view id in list row position. */
    static String text(ListActivity activity, int position, int id) {
        ListView list = activity.getListView();
        // getView with a null convertView builds a fresh row for the position, so the text comes
        // from the adapter's binding and not from a row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a list row and returns the intent that the screen started. */
    static Intent tap(ListActivity activity, int position) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // performItemClick hands the screen's click listener the row view, position and adapter
        // item id, as a real tap would; the result is null when the tap started no activity.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return next(activity);
    }

    static Intent next(Activity activity) {
        // Pops the oldest activity intent recorded for this activity, so successive calls return
        // intents in the order the screen started them.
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
        // List position 2 minus the header row gives song index 1, and the intent carries all
        // three song names so the player can move through the whole album.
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

        // Play all sends all 7 chart songs in list order with type "topten"; shuffle must send the
        // same names, which is checked by sorting copies of both arrays so that the random order
        // does not matter.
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
    public void topTenButtonsWaitForTheListAndALeftChartShowsNoDialog() throws Exception {
        Intent chart = tap(loaded(TopTen.class, new Intent()), 0);
        // Only create runs and nothing waits for the list, so the buttons are clicked before it
        // loads; the check accepts either that the list arrived in the meantime or that neither
        // button started an activity.
        top_songs_list early = Robolectric.buildActivity(top_songs_list.class, chart).create().get();
        early.findViewById(R.id.shuffle).performClick();
        early.findViewById(R.id.playall).performClick();
        // until its list shows, neither button starts the player
        assertTrue(early.getListAdapter() != null || next(early) == null);
        // Pointing the chart intent's urls at a chart the server lacks makes the load fail, and
        // the screen is expected to show no error dialog once it has been finished.
        assertTrue(noDialogOnceLeft(top_songs_list.class, chart.putExtra("urls", new String[] {API + "topsongs/999"})));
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
        // The count of 2 is City Lights plus the "Load more results" footer, so position 1 is the
        // footer; waiting for 3 rows with no footer means the second page was appended and no
        // further page is offered.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("City Lights", text(albums, 0, R.id.playlist_name));
        tap(albums, 1);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
        assertEquals("Desert Wind", text(albums, 2, R.id.playlist_name));

        // Position 1 is now Monsoon Nights, and the intent carries the names of every album in the
        // list, so index 1 of song_name is the tapped album.
        Intent open = tap(albums, 1);
        assertEquals("Monsoon Nights", open.getStringArrayExtra("song_name")[1]);
        search_albums_song songs = loaded(search_albums_song.class, open);
        // row 0 opens the album's related videos, the songs follow
        assertEquals(RelatedVideos.class.getName(), tap(songs, 0).getComponent().getClassName());
        Intent play = tap(songs, 1);
        // List position 1 is song index 0 because the related-videos row comes first.
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals("Rain Song", play.getStringArrayExtra("song_name")[0]);
        // a song's "..." button opens the song page with that song's own text and link
        ListView rows = songs.getListView();
        // The option button in row 1 belongs to song 0, so the song page must get the same singer
        // name and link as index 0 of the arrays sent to play_song.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.option).performClick();
        Intent page = next(songs);
        assertEquals(play.getStringArrayExtra("singer_name")[0], page.getStringExtra("singerName"));
        assertEquals(play.getStringArrayExtra("link")[0], page.getStringExtra("link"));
    }

    /**
     * Tapping the footer twice before the page arrives must still append the page once; waiting
     * for exactly 3 rows with no footer checks that.
     */
    @Test
    public void aSecondTapOnTheLoadingFooterLoadsTheAlbumPageOnce() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArray("urls", new String[] {API + "category/1/latest"});
        b.putStringArray("names", new String[] {"Latest"});
        cat_albums_playlist albums = loaded(cat_albums_playlist.class, with(cat_albums_playlist.class, b));
        ListView list = albums.getListView();
        tap(albums, 1);
        tap(albums, 1);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
    }

    /**
     * The test server's API root; every endpoint URL in these tests is built on it.
     */
    static final String API = "http://apps.musicservice.example/api/v1/";

    /** What a login leaves (see Login): the test user's token row. */
    static void logIn() {
        // "if not exists" lets repeated calls reuse the table, while each call inserts one more
        // token row for user 7.
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("db_token", 0, null);
        db.execSQL("create table if not exists tb_token (token CHAR(40), uid CHAR(40))");
        db.execSQL("insert into tb_token values ('tok7a1b2c3', '7')");
        db.close();
    }

    static String get(String url) throws Exception {
        // Calls the server directly with the test user's token and returns the response body, so
        // tests can set up and inspect server state without a screen.
        return new ExclusiveHandler(url, "tok7a1b2c3").make_connection();
    }

    @Test
    public void playlistsPageAndTheOwnerRenamesRemovesAndDeletes() throws Exception {
        logIn();
        get(API + "smartlist/create?id=7&name=Road+Trip&type=Fan&songId=1021");
        // The server assigns the new list's id, so the regex takes it from user 7's list answer,
        // and group(1) is reused in later URLs.
        java.util.regex.Matcher created = java.util.regex.Pattern.compile("\"Id\":\"(\\d+)\",\"Name\":\"Road Trip\"")
                .matcher(get(API + "smartlist/list/7"));
        assertTrue(created.find());
        get(API + "smartlist/addsong?id=7&smartlistId=" + created.group(1) + "&songId=2002");
        Playlist playlists = loaded(Playlist.class, new Intent());
        assertEquals("Featured", text(playlists, 0, R.id.label));
        playlist_songs_list featured = loaded(playlist_songs_list.class, tap(playlists, 0));
        ListView list = featured.getListView();
        // Page 1 gives two playlists plus the footer at position 2; tapping the footer loads page
        // 2, whose only listed entry is Desert Road, so the list ends with 3 rows and no footer.
        assertEquals(3, list.getAdapter().getCount());
        tap(featured, 2);
        // page 2 holds the restricted Locked Mix, which is left out
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
        assertEquals("Desert Road", text(featured, 2, R.id.playlist_name));
        assertEquals("Folk and travel songs", text(featured, 2, R.id.playlist_desc));

        playlist_songs_list fan = loaded(playlist_songs_list.class, tap(playlists, 2));
        assertEquals("Road Trip", text(fan, 1, R.id.playlist_name));
        PlaylistAlbumExtra songs = loaded(PlaylistAlbumExtra.class, tap(fan, 1));
        // The 3 rows are the owner's edit row at position 0 and the two songs added to Road Trip
        // above, ids 1021 and 2002.
        assertEquals(3, songs.getListView().getAdapter().getCount());
        // the owner's edit row has something to tap
        android.view.View editRow = songs.getListView().getAdapter().getView(0, null, songs.getListView());
        // Measuring with unspecified size specs (0) gives the row's natural height, so a height
        // above zero shows the edit row is laid out rather than collapsed.
        editRow.measure(0, 0);
        assertTrue(editRow.getMeasuredHeight() > 0);
        playlist_album edit = loaded(playlist_album.class, tap(songs, 0));
        // The edit screen lists the rename row, the delete row and then the two songs, so list
        // position 2 plays song index 0.
        assertEquals(4, edit.getListView().getAdapter().getCount());
        assertEquals(0, tap(edit, 2).getIntExtra("position", -1));

        ListView rows = edit.getListView();
        // The delete button drops the row at once, so 4 rows become 3, while the server call runs
        // in the background; the test then polls the server until the list keeps Low Tide and no
        // longer has Sand Dunes.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.deleletePlaylist).performClick();
        assertEquals(3, rows.getAdapter().getCount());
        // the server calls run off the main thread
        java.util.function.Function<String, String> server = url -> {
            try {
                return get(API + url);
            } catch (Exception e) {
                return "";
            }
        };
        waitFor(() -> server.apply("smartlist/" + created.group(1)).contains("Low Tide")
                && !server.apply("smartlist/" + created.group(1)).contains("Sand Dunes"));

        // Row 0 opens a rename dialog; filling in its field and pressing the positive button must
        // change the list's name on the server.
        tap(edit, 0);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.uname_id)).setText("Long Drive");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.apply("smartlist/list/7").contains("Long Drive"));

        // Row 1 asks for confirmation; pressing the positive button finishes the edit screen and
        // removes the list from the server.
        tap(edit, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        waitFor(() -> !server.apply("smartlist/list/7").contains("Long Drive"));
    }

    @Test
    public void aPlaylistWithNoSongsOrNoAnswerPlaysNothing() throws Exception {
        get(API + "smartlist/create?id=7&name=Empty+Trip&type=Fan");
        java.util.regex.Matcher created = java.util.regex.Pattern.compile("\"Id\":\"(\\d+)\",\"Name\":\"Empty Trip\"")
                .matcher(get(API + "smartlist/list/7"));
        assertTrue(created.find());
        // Two rounds: a link with no answer from the server, and the list just created with no
        // songs; in each the screen gets only the extras it reads.
        for (String link : new String[] {API + "smartlist/none/at/all", API + "smartlist/" + created.group(1)}) {
            android.os.Bundle b = new android.os.Bundle();
            b.putStringArray("song_name", new String[] {"Empty Trip"});
            b.putStringArray("singer_name", new String[] {""});
            b.putStringArray("link", new String[] {link});
            b.putStringArray("album_image", new String[] {"http://apps.musicservice.example/files/cover.png"});
            b.putStringArray("id", new String[] {API + "smartlists/fan"});
            b.putStringArray("idArray", new String[] {created.group(1)});
            PlaylistAlbumExtra list = Robolectric.buildActivity(PlaylistAlbumExtra.class, with(PlaylistAlbumExtra.class, b)).setup().get();
            // The progress dialog also counts as an alert dialog, so the wait lasts until a
            // different one has replaced it.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
            list.findViewById(R.id.shuffle).performClick();
            list.findViewById(R.id.playNow).performClick();
            assertEquals(null, next(list));
            assertEquals("No Songs in this playlist!!", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // Clearing the latest dialog keeps the second round's wait from seeing the first
            // round's "no songs" dialog.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void aSecondTapOnTheLoadingFooterLoadsThePlaylistPageOnce() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArray("urls", new String[] {API + "smartlists/featured"});
        b.putStringArray("items_name", new String[] {"Featured"});
        playlist_songs_list featured = loaded(playlist_songs_list.class, with(playlist_songs_list.class, b));
        ListView list = featured.getListView();
        // The footer sits at position 2 here; as with albums, two taps while loading must append
        // page 2 once.
        tap(featured, 2);
        tap(featured, 2);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
    }

    static Intent with(Class<?> screen, android.os.Bundle extras) {
        // An explicit intent for the screen with the bundle's extras, for screens started directly
        // with hand-built data instead of through a tap.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
    }

    @Test
    public void albumPagesAndRelatedVideos() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArray("id", new String[] {"101", "102"});
        b.putInt("position", 1);
        b.putString("imageUrl", "http://apps.musicservice.example/files/cover.png");
        Albums albums = loaded(Albums.class, with(Albums.class, b));
        Intent first = tap(albums, 1);
        assertEquals("Neon Sky", first.getStringArrayExtra("song_name")[0]);
        // play_song reads the ids of a logged-in user's likes from song_ids
        assertEquals(java.util.Arrays.asList("1011", "1012"), first.getStringArrayListExtra("song_ids"));
        albums.findViewById(R.id.share).performClick();
        RelatedVideos fromAlbums = loaded(RelatedVideos.class, next(albums));
        assertEquals("City Lights Songs", fromAlbums.getTitle().toString());
        assertEquals("Neon Sky (video)", text(fromAlbums, 0, R.id.label));
        // The same bundle is reused with position 0 for AlbumsNew; list position 2 then plays song
        // index 1, Clouds, whose id 1002 is sent in song_ids.
        b.putInt("position", 0);
        AlbumsNew albumsNew = loaded(AlbumsNew.class, with(AlbumsNew.class, b));
        Intent play = tap(albumsNew, 2);
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("Clouds", play.getStringArrayExtra("song_name")[1]);
        assertEquals("1002", play.getStringArrayListExtra("song_ids").get(1));

        // AlbumPage reads imageUrl as an array with one entry per album id, here with no image for
        // the second album.
        b.putStringArray("imageUrl", new String[] {"http://apps.musicservice.example/files/cover.png", null});
        AlbumPage page = loaded(AlbumPage.class, with(AlbumPage.class, b));
        RelatedVideos videos = loaded(RelatedVideos.class, tap(page, 0));
        assertEquals("Clouds (video)", text(videos, 1, R.id.label));
        // Tapping a video row hands its file URL to the system with ACTION_VIEW rather than
        // starting one of the app's screens.
        Intent watch = tap(videos, 1);
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("http://apps.tunebox.example/files/tone.wav", watch.getDataString());
    }

    /** Starts the screen, leaves it at once (Back), lets its failed load end: true when no dialog came up. */
    static boolean noDialogOnceLeft(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        // Only create runs, then the screen is finished at once, and about two seconds of looper
        // idling let its failing load end; the result is true only when the latest alert dialog is
        // still a ProgressDialog, that is, the loading dialog was the last one shown and no error
        // dialog followed it.
        Robolectric.buildActivity(screen, intent).create().get().finish();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog;
    }

    @Test
    public void albumScreensThatFailToLoadStartNoPlayerNorShowADialogOnceLeft() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArray("id", new String[] {"999"});
        b.putString("imageUrl", "http://apps.musicservice.example/files/cover.png");
        b.putString("mode", "album");
        b.putStringArray("song_albumName", new String[] {"Nothing"});
        b.putString("videoApi", API + "video/none");
        // One bundle serves all three screens, each reading the keys it needs; album 999 and the
        // video/none endpoint have no data on the server, so each load fails.
        for (Class<? extends Activity> screen : java.util.List.of(AlbumsNew.class, Albums.class, RelatedVideos.class)) {
            assertTrue(screen.getSimpleName(), noDialogOnceLeft(screen, with(screen, b)));
        }
        // AlbumPage reads imageUrl as an array, so it is replaced before AlbumPage starts; once
        // its progress dialog is gone, neither play button may start the player.
        b.putStringArray("imageUrl", new String[] {"http://apps.musicservice.example/files/cover.png"});
        assertTrue(noDialogOnceLeft(AlbumPage.class, with(AlbumPage.class, b)));
        AlbumPage page = Robolectric.buildActivity(AlbumPage.class, with(AlbumPage.class, b)).setup().get();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        page.findViewById(R.id.shuffle).performClick();
        page.findViewById(R.id.playNow).performClick();
        assertEquals(null, next(page));
    }

    @Test
    public void relatedVideosLoadTheNextPageOnce() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putString("mode", "album");
        b.putStringArray("song_albumName", new String[] {"Monsoon Nights"});
        b.putString("videoApi", API + "video/album/101");
        RelatedVideos videos = loaded(RelatedVideos.class, with(RelatedVideos.class, b));
        ListView list = videos.getListView();
        // Position 2 is the footer, and the second tap lands on the footer while it is loading;
        // once the footer is gone, 3 rows show the page was appended once.
        tap(videos, 2);
        // the loading footer takes the tapped place until the page comes
        tap(videos, 2);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Wet Streets (video)", text(videos, 2, R.id.label));
    }

    @Test
    public void songListsFromExtrasAndTheSongPage() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putInt("count", 1);
        b.putInt("position", 0);
        b.putStringArray("id", new String[] {"101"});
        b.putStringArray("link", new String[] {API + "album/101"});
        b.putStringArray("song_name", new String[] {"Monsoon Nights"});
        b.putStringArray("singer_name", new String[] {"Songs for the rainy season"});
        b.putStringArray("album_image", new String[] {"http://apps.musicservice.example/files/cover.png"});
        cat_album_songs album = loaded(cat_album_songs.class, with(cat_album_songs.class, b));
        Intent play = tap(album, 3);
        // cat_album_songs puts one row before the songs, so list position 3 plays song index 2,
        // Wet Streets, id 1003.
        assertEquals(2, play.getIntExtra("position", -1));
        assertEquals("Wet Streets", play.getStringArrayExtra("song_name")[2]);
        assertEquals("1003", play.getStringArrayListExtra("song_ids").get(2));

        // ViewSongs reads the per-song arrays that the song lists send play_song
        Intent viewSongs = new Intent(play).setClass(RuntimeEnvironment.getApplication(), ViewSongs.class);
        viewSongs.putExtra("type", "other").putExtra("album_image", "http://apps.musicservice.example/files/cover.png")
                .putStringArrayListExtra("song_id", new java.util.ArrayList<>(java.util.Arrays.asList("1001", "1002", "1003")));
        ViewSongs list = Robolectric.buildActivity(ViewSongs.class, viewSongs).setup().get();
        assertEquals("Monsoon Nights Songs", list.getTitle().toString());
        assertEquals(1, tap(list, 1).getIntExtra("position", -1));
        ListView rows = list.getListView();
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.option).performClick();
        Intent open = next(list);
        assertEquals("1002", open.getStringExtra("songId"));

        SongExtraPage song = Robolectric.buildActivity(SongExtraPage.class, open).setup().get();
        assertEquals("Clouds", ((TextView) song.findViewById(R.id.songName)).getText().toString());
        // The song page plays just its own song, so link is a one-element array; share starts a
        // system chooser.
        song.findViewById(R.id.playNow).performClick();
        Intent playOne = next(song);
        assertArrayEquals(new String[] {"http://apps.musicservice.example/files/tone.wav"}, playOne.getStringArrayExtra("link"));
        song.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(song).getAction());
    }

    @Test
    public void anAlbumsSongListShowsItsArt() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        b.putInt("count", 1);
        b.putStringArray("id", new String[] {"101"});
        b.putStringArray("link", new String[] {API + "album/101"});
        b.putStringArray("song_name", new String[] {"Monsoon Nights"});
        b.putStringArray("singer_name", new String[] {"Songs for the rainy season"});
        b.putStringArray("album_image", new String[] {"http://apps.musicservice.example/files/cover.png"});
        cat_album_songs album = loaded(cat_album_songs.class, with(cat_album_songs.class, b));
        ListView list = album.getListView();
        // The row's first child is the album art, which loads in the background, so the test waits
        // until it has a drawable.
        android.widget.ImageView art = (android.widget.ImageView)
                ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        waitFor(() -> art.getDrawable() != null);
    }

    @Test
    public void aListThatGetsNoAnswerSaysSo() throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        // A category URL the server has no answer for; the screen shows an alert whose message
        // mentions flaky internet and never sets a list adapter.
        b.putStringArray("urls", new String[] {API + "category/none/at/all"});
        b.putStringArray("names", new String[] {"Nothing"});
        cat_albums_list list = Robolectric.buildActivity(cat_albums_list.class, with(cat_albums_list.class, b)).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("internet is flaky"));
        assertEquals(null, list.getListAdapter());
    }
}
