/*
 * Robolectric tests that drive the home screen FrontPage, the search screens, Login and the shared
 * options menus against the local TestServer. The screens keep login state in two places that the
 * helpers read back: the "login" key of the "PrefFile" preferences and the token and uid pair in
 * the db_token database. The tests check that login writes both and logout clears both. Helpers
 * imported from BrowseTest do the shared work, with next reading the intent a screen asked to
 * start. musicServiceRuns fakes a running IMusicService for any screen built after it.
 */
package com.lorrilio.free.app;

import static com.lorrilio.free.app.BrowseTest.loaded;
import static com.lorrilio.free.app.BrowseTest.next;
import static com.lorrilio.free.app.BrowseTest.tap;
import static com.lorrilio.free.app.BrowseTest.text;
import static com.lorrilio.free.app.BrowseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.free.lib.Util;
import com.lorrilio.testsupport.TestServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen, search, login and logout, the shared menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context whose preferences and databases are the same ones the screens under
     * test write, so prefs() and token() see their effects.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Every screen here loads its data over HTTP, so the local server must be up before any
        // activity is built.
        TestServer.ensureStarted();
    }

    /** What Android reports while IMusicService runs (the host's part: Robolectric runs no services). */
    static void musicServiceRuns() {
        // Builds a RunningServiceInfo naming IMusicService and installs it as the only entry in
        // the ActivityManager shadow's service list. The entry stays for the rest of the test, so
        // every screen set up afterwards finds the player service running.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), IMusicService.class);
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
    }

    private SharedPreferences prefs() {
        // Private "PrefFile" preferences; in these tests the "login" key holds "successful" after
        // a login and "unsucc" after a logout or failure.
        return app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
    }

    private List<String> token() {
        // Reads the stored token and uid through Util.getTokenAndUid; the tests expect a two-item
        // list when logged in and null otherwise. Opening with openOrCreateDatabase also creates
        // db_token if it is absent.
        return Util.getTokenAndUid(app.openOrCreateDatabase("db_token", Context.MODE_PRIVATE, null));
    }

    private Login loginWith(String name, String password) throws Exception {
        // Builds a fresh Login screen, fills both fields and presses the button, then waits for
        // one of two outcomes. Either the screen is finishing (success), or the latest dialog is
        // no longer the progress dialog (an answer such as an error replaced it).
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText(name);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return login;
    }

    private static String opened(FrontPage home, int tile) {
        // Clicks the tile and returns the class name of the activity it asked for; if nothing was
        // started, next gives null and this throws.
        home.findViewById(tile).performClick();
        return next(home).getComponent().getClassName();
    }

    @Test
    public void startShowsTilesAndNowPlayingOnlyWhileTheServiceRuns() {
        // The launcher intent of the package must resolve to FrontPage.
        assertEquals(FrontPage.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        FrontPage home = Robolectric.buildActivity(FrontPage.class).setup().get();
        assertEquals(Exclusive.class.getName(), opened(home, R.id.Featured));
        assertEquals(TopTen.class.getName(), opened(home, R.id.Popular));
        assertEquals(Playlist.class.getName(), opened(home, R.id.Playlist));
        assertEquals(Categories.class.getName(), opened(home, R.id.AllMusic));
        // With no running service faked yet, the Now Playing control is hidden, and with no login
        // the label offers "Login".
        assertEquals(View.INVISIBLE, home.findViewById(R.id.NowPlaying).getVisibility());
        assertEquals("Login", ((TextView) home.findViewById(R.id.logText)).getText().toString());

        musicServiceRuns();
        // A fresh FrontPage is set up so that its setup runs after the running service has been
        // faked.
        home = Robolectric.buildActivity(FrontPage.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.NowPlaying).getVisibility());
        home.findViewById(R.id.NowPlaying).performClick();
        Intent now = next(home);
        assertEquals(play_song.class.getName(), now.getComponent().getClassName());
        // The Now Playing control opens play_song with the "mode" extra set to "now_playing".
        assertEquals("now_playing", now.getStringExtra("mode"));
    }

    @Test
    public void searchOpensResultsFromTheServerPaged() throws Exception {
        FrontPage home = Robolectric.buildActivity(FrontPage.class).setup().get();
        home.findViewById(R.id.search_button).performClick();
        // A click with an empty search field must start no activity.
        assertNull("an empty query opens nothing", next(home));

        ((EditText) home.findViewById(R.id.search_txt)).setText(" monsoon nights ");
        home.findViewById(R.id.search_button).performClick();
        Intent search = next(home);
        assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
        // The query is trimmed and its inner space replaced by '+': " monsoon nights " becomes
        // "monsoon+nights".
        assertEquals("monsoon+nights", search.getStringExtra("search_string"));

        SearchPage page = Robolectric.buildActivity(SearchPage.class, search).setup().get();
        // The results page has three rows: row 0 opens the song list and rows 1 and 2 open
        // album-style listings (see the loop in aSearchThatMatchesNothingSaysSo).
        assertEquals(3, page.getListAdapter().getCount());
        search_album_listing listing = loaded(search_album_listing.class, tap(page, 1));
        assertEquals("Monsoon Nights", text(listing, 0, R.id.label));

        search_songs found = loaded(search_songs.class, tap(page, 0));
        assertEquals(2, found.getListAdapter().getCount());
        assertEquals("Rain Song", text(found, 0, R.id.song_name));
        // Row 2 follows the two songs of the first page, so tapping it asks for the next page; the
        // wait ends once the third song has been added.
        tap(found, 2);
        waitFor(() -> found.getListAdapter().getCount() == 3);
        assertEquals("Wet Streets", text(found, 2, R.id.song_name));
    }

    @Test
    public void aSecondTapOnTheLoadingFooterLoadsTheResultPageOnce() throws Exception {
        search_album_listing listing = loaded(search_album_listing.class, new Intent(app, search_album_listing.class)
                .putExtra("search_string", "in").putExtra("sr", "search albums"));
        android.widget.ListView list = listing.getListView();
        tap(listing, 2);
        tap(listing, 2);
        // Both taps land on the loading footer. If the second tap loaded the page again the count
        // would pass 3, the condition would never hold and waitFor would fail.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFooterViewsCount() == 0);
    }

    @Test
    public void afterTheNextPageEachRowsOptionButtonGivesItsOwnSongId() throws Exception {
        search_songs found = loaded(search_songs.class, new Intent().putExtra("search_string", "monsoon+nights"));
        tap(found, 2);
        waitFor(() -> found.getListAdapter().getCount() == 3);
        android.widget.ListView rows = found.getListView();
        // Asking the adapter for a view with a null convertView builds a fresh row, so its option
        // button carries the song id of that position alone: row 0 gives 1001 and row 2 gives
        // 1003.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.option).performClick();
        assertEquals("1001", next(found).getStringExtra("songId"));
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.option).performClick();
        assertEquals("1003", next(found).getStringExtra("songId"));
    }

    @Test
    public void tappingTheLoadingRowAgainLoadsTheNextPageOnce() throws Exception {
        search_songs found = loaded(search_songs.class, new Intent().putExtra("search_string", "monsoon+nights"));
        tap(found, 2);
        tap(found, 2);
        waitFor(() -> found.getListAdapter().getCount() == 3 && found.getListView().getFooterViewsCount() == 0);
        // The sleep and the looper idle let any late, duplicate load finish and post its rows; the
        // count must still be 3 afterwards.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(3, found.getListAdapter().getCount());
    }

    @Test
    public void aSearchLeftBeforeItsAnswerShowsNoDialog() throws Exception {
        search_songs found = Robolectric.buildActivity(search_songs.class,
                new Intent().putExtra("search_string", "zzzz")).create().get();
        found.finish();
        // Waits for the screen's netConnection field to read 3, then lets any posted work run
        // before checking for dialogs.
        waitFor(() -> found.netConnection == 3);
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Passes if no dialog was shown, or if the only one is the progress dialog.
        assertTrue(shown == null || shown instanceof ProgressDialog);
    }

    @Test
    public void aSearchThatMatchesNothingSaysSo() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class,
                new Intent().putExtra("search_string", "zzzz")).setup().get();
        // Row 0 opens search_songs and rows 1 and 2 open search_album_listing. Each screen must
        // report in a dialog title that nothing matched "zzzz".
        for (int row = 0; row < 3; row++) {
            Intent results = tap(page, row);
            Class<? extends android.app.Activity> screen = row == 0 ? search_songs.class : search_album_listing.class;
            Robolectric.buildActivity(screen, results).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            String title = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
            assertTrue(title, title.endsWith("search results found for zzzz"));
            // Clears the recorded dialogs, so the next row's wait cannot succeed on this row's
            // dialog.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void loginWithTheRightPasswordLogsInAndLogoutUndoesIt() throws Exception {
        assertTrue(loginWith("testuser", "secret1").isFinishing());
        assertEquals("successful", prefs().getString("login", null));
        // The test server gives user testuser the token "tok7a1b2c3" and uid "7".
        assertEquals(Arrays.asList("tok7a1b2c3", "7"), token());

        FrontPage home = Robolectric.buildActivity(FrontPage.class).setup().get();
        TextView label = (TextView) home.findViewById(R.id.logText);
        assertEquals("Logout", label.getText().toString());
        // The service is faked as running before logout, so logout has a running service to stop;
        // the label is checked after the stop.
        musicServiceRuns();
        home.findViewById(R.id.Login).performClick();
        assertEquals("unsucc", prefs().getString("login", null));
        assertNull(token());
        assertEquals(IMusicService.class.getName(),
                Shadows.shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertEquals("Login", label.getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysLoggedOut() throws Exception {
        Login login = loginWith("testuser", "wrong");
        assertFalse(login.isFinishing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid user name or password", Shadows.shadowOf(error).getMessage().toString());
        // The default is "unsucc", so the check passes both when the key was never written and
        // when it was set to "unsucc".
        assertEquals("unsucc", prefs().getString("login", "unsucc"));
        assertNull(token());
    }

    @Test
    public void registeringANewUserLogsItIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        // Opens the registration form, whose fields are filled next.
        login.findViewById(R.id.callregister).performClick();
        ((EditText) login.findViewById(R.id.txt_regusername)).setText("newlistener");
        ((EditText) login.findViewById(R.id.txt_regpassword)).setText("pass1234");
        ((EditText) login.findViewById(R.id.validEmail)).setText("new@example.com");
        login.findViewById(R.id.register).performClick();
        waitFor(login::isFinishing);
        assertEquals("successful", prefs().getString("login", null));
        // The new account's uid differs from testuser's "7". token() must not be null here, or the
        // get(1) call throws.
        assertFalse(token().get(1).equals("7"));
    }

    @Test
    public void sharedMenusOfferLoginHomeSearchNowPlayingQuit() throws Exception {
        SearchPage screen = Robolectric.buildActivity(SearchPage.class,
                new Intent().putExtra("search_string", "rain")).setup().get();
        // A fresh RoboMenu for each check: logged out and with no service, the screen offers four
        // items, the first titled "Login".
        RoboMenu menu = new RoboMenu(screen);
        screen.onPrepareOptionsMenu(menu);
        assertEquals("Login", menu.getItem(0).getTitle().toString());
        assertEquals(4, menu.size());

        musicServiceRuns();
        // Called only for the side effect of opening, and if needed creating, db_token.
        token();
        prefs().edit().putString("login", "successful").commit();
        menu = new RoboMenu(screen);
        screen.onPrepareOptionsMenu(menu);
        // With a running service and the "login" key set to "successful", a fifth item appears and
        // the first is titled "Logout".
        assertEquals(5, menu.size());
        assertEquals("Logout", menu.getItem(0).getTitle().toString());
        // Item ids in this menu: 1 login or logout, 2 home, 3 now playing, 5 quit. Quit both stops
        // IMusicService and starts a home-category intent.
        screen.onOptionsItemSelected(menu.findItem(2));
        assertEquals(FrontPage.class.getName(), next(screen).getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(3));
        assertEquals("now_playing", next(screen).getStringExtra("mode"));
        screen.onOptionsItemSelected(menu.findItem(5));
        assertEquals(IMusicService.class.getName(),
                Shadows.shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertTrue(next(screen).hasCategory(Intent.CATEGORY_HOME));
        screen.onOptionsItemSelected(menu.findItem(1));
        // Item 1, chosen while logged in, logs out and writes "unsucc".
        assertEquals("unsucc", prefs().getString("login", null));

        // The category menu offers three items, and there the item with id 4 goes to FrontPage.
        common_cat_menu cat = Robolectric.buildActivity(common_cat_menu.class).setup().get();
        menu = new RoboMenu(cat);
        cat.onPrepareOptionsMenu(menu);
        assertEquals(3, menu.size());
        cat.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(FrontPage.class.getName(), next(cat).getComponent().getClassName());
    }
}
