/*
 * Tests the Popular screen opened from a launcher intent that selects the top-songs tab. The start
 * helper builds the activity and runs pending main-looper work, and songList polls the whole view
 * tree until a song list's second child shows an expected title with its drop-down button. Tests
 * then cover the tabs and saved music category, the song row menu, the search box, the home toggle
 * and mini player, the rate dialog and swipe help shown only once, a failing load in SongLoader,
 * and closing when there is no network.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.lorrilio.controller.PlaybackController;
import com.lorrilio.data.SongRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.loader.SongLoader;
import com.lorrilio.model.QueueItem;
import com.lorrilio.model.TimedCache;
import com.lorrilio.model.Song;
import com.lorrilio.testsupport.TestServer;
import com.lorrilio.testsupport.UiWait;
import com.lorrilio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The Popular screen in the shared frame, started as a "top songs" push notification starts it. */
@RunWith(RobolectricTestRunner.class)
public class PopularActivityTest {
    /**
     * The application context reads string resources and preferences outside any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Launches as the launcher would, adding the tab extra a notification sends, then runs
     * main-looper work queued during setup.
     */
    private ActivityController<PopularActivity> start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("currentTab", app.getString(R.string.top_songs));
        ActivityController<PopularActivity> controller = Robolectric.buildActivity(PopularActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The song list's rows once the server's page arrived. */
    private static ListView songList(PopularActivity activity, String firstTitle) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (ListView list : lists(activity.getWindow().getDecorView())) {
                View row = list.getChildCount() > 1 ? list.getChildAt(1) : null;
                TextView title = row == null ? null : (TextView) row.findViewById(R.id.title);
                if (title != null && row.findViewById(R.id.dropDownMenuImageView) != null
                        && title.getText().toString().equals(firstTitle)) {
                    return list;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no song list starting with " + firstTitle);
    }

    /**
     * Collects ListViews depth-first, without descending into a ListView's own rows.
     */
    private static List<ListView> lists(View view) {
        List<ListView> found = new ArrayList<ListView>();
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Three tabs, the songs of the saved category (Hindi Latest), a new category reloads and is kept. */
    @Test
    public void showsTabsWithServerRowsAndKeepsTheChosenCategory() throws Exception {
        PopularActivity activity = start().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Each of the three tabs must be registered under its string resource as the tag.
        for (int title : new int[] {R.string.newRelease, R.string.top_songs, R.string.top_playlist}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(app.getString(title)));
        }
        // The currentTab extra selects the top-songs tab.
        assertEquals(app.getString(R.string.top_songs), tabs.getCurrentTabTag());
        // The stored category at start lists "Neon Sky" first.
        songList(activity, "Neon Sky");

        // The first argument picks the category from the navigation list, and a new list must
        // load.
        activity.onNavigationItemSelected(3, 3); // "English Popular"
        songList(activity, "Harbour Lights");
        // The chosen category name is saved, so the next launch reuses it.
        assertEquals("English Popular", PreferenceStore.getString(app, "musicCategoryName", null));
        // A fresh launch reads the saved category and starts with its songs.
        songList(start().get(), "Harbour Lights");
    }

    /** A category picked after the options menu was prepared still reloads the songs. */
    @Test
    public void aCategoryPickedAfterTheMenuIsPreparedReloads() throws Exception {
        PopularActivity activity = start().get();
        songList(activity, "Neon Sky");
        // Rebuilding the options menu before the pick makes sure a category chosen afterwards
        // still triggers a reload.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        activity.onNavigationItemSelected(3, 3); // "English Popular"
        songList(activity, "Harbour Lights");
    }

    /** A song row's drop-down menu: add and like ask a logged-out user to log in, share, play. */
    @Test
    public void songRowMenuActs() throws Exception {
        PopularActivity activity = start().get();
        View row = songList(activity, "Neon Sky").getChildAt(1);
        // Opening the row's drop-down makes its menu buttons available inside the row.
        activity.onClickDropDown(row.findViewById(R.id.dropDownMenuImageView));

        // Logged out, adding starts login for a result, carrying the action and the song's id
        // 1011.
        row.findViewById(R.id.mn_song_add).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("addToNewPlaylist", login.getStringExtra("lorrilioAction"));
        assertEquals(1011L, login.getLongExtra("id", -1));

        row.findViewById(R.id.mn_song_like).performClick();
        assertEquals("like", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("lorrilioAction"));

        row.findViewById(R.id.mn_song_share).performClick();
        // Share starts a chooser; the share intent itself travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.musicstream.example/song/1011", share.getStringExtra(Intent.EXTRA_TEXT));

        // Play sets the current song and opens the player.
        row.findViewById(R.id.mn_song_play).performClick();
        assertEquals("Neon Sky", PlaybackController.getCurrentSong().getTitle());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The action bar's search box opens SearchActivity with the typed text. */
    @Test
    public void searchBoxOpensSearch() throws Exception {
        PopularActivity activity = start().get();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The search view is the action view of the search item the activity inflates.
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView()
                .findViewById(R.id.action_bar_search_view);
        // what the platform's SearchManager gives for SearchActivity's searchable meta-data
        Method metaData = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class,
                XmlPullParser.class, ComponentName.class);
        metaData.setAccessible(true);
        search.setSearchableInfo((SearchableInfo) metaData.invoke(null, activity,
                activity.getResources().getXml(R.xml.searchable), new ComponentName(activity, SearchActivity.class)));
        search.setIconified(false);
        // Submitting the query starts the search intent at once.
        search.setQuery("rain", true);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rain", intent.getStringExtra(SearchManager.QUERY));
    }

    /** Home toggles the sliding menu; the mini player shows the playing song and opens the player. */
    @Test
    public void homeTogglesMenuAndMiniPlayerOpensPlayer() throws Exception {
        ActivityController<PopularActivity> controller = start();
        PopularActivity activity = controller.get();
        // A hand-built item with the home id stands for the action bar's up button.
        ActionMenuItem home = new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "");
        View menu = ((android.support.v4.app.ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_menu_frame)).getListView();
        // The first home press opens the sliding menu and the second closes it.
        activity.onOptionsItemSelected(home);
        assertTrue(menu.isShown());
        activity.onOptionsItemSelected(home);
        assertFalse(menu.isShown());

        songList(activity, "Neon Sky");
        Song song = SongRepository.instance.findById(1011);
        // Starting playback directly avoids going through a screen.
        PlaybackController.instance.playSong(song, "song", song.getTitle(), song.getId());
        // Pause then resume makes the activity show the embedded player for the song now playing.
        controller.pause().resume();
        View player = activity.findViewById(R.id.embedded_music_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Neon Sky", ((TextView) player.findViewById(R.id.slick_song_name)).getText().toString());
        player.performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the fifth launch the rate dialog comes up once; the swipe help once, 5 s after resume. */
    @Test
    public void rateDialogAndSwipeHelpComeUpOnce() throws Exception {
        // A launch count of 5 meets the threshold at which the rate dialog appears.
        PreferenceStore.getEditor(app).putInt("launchCount", 5).commit();
        ActivityController<PopularActivity> controller = start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rateMessage), shadowOf(rate).getMessage().toString());
        // The swipe help is posted 5 seconds after resume, so the looper is advanced by that much.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent help = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HelpOverlayActivity.class.getName(), help.getComponent().getClassName());
        // Running the overlay as started lets it record the help as shown before the next resume.
        Robolectric.buildActivity(HelpOverlayActivity.class, help).setup();

        // Clearing the dialog record means a dialog found after the second resume must be new.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Drains every activity started since, none of which may be the help overlay.
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertFalse(HelpOverlayActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A list whose path the server doesn't know stays empty, stops loading and may be asked again. */
    @Test
    public void failedPageEndsTheLoad() {
        // The cache asks for a path the test server does not serve, so the page request fails.
        TimedCache<QueueItem> cache = new TimedCache<QueueItem>(new QueueItem(), "popular/nothing", 60000L);
        SongLoader loader = new SongLoader(cache, null);
        loader.load(true);
        // A failed page must still clear the loading state, or the loader could never be asked
        // again.
        assertTrue(UiWait.until(() -> !loader.isLoading()));
        assertFalse(cache.hasData());
        // A failure leaves the cache without data and not marked complete.
        assertFalse(cache.isDataCompletelyRetrieved());
    }

    /** Without a network the delegate offers the subscription and the screen closes. */
    @Test
    public void closesWithoutNetwork() throws Exception {
        // With no active network the screen must not load its content.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PopularActivity activity = start().get();
        // The screen finishes during setup and starts the subscription screen instead.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectSubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }
}
