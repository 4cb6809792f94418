/*
 * Robolectric tests drive the search flow. A search intent goes to SearchActivity, which finishes
 * and starts SearchResultsActivity with the query. The saved query then comes back from the
 * suggestions content provider for its first letters, and picking that suggestion searches again.
 * Each test first makes sure the shared TestServer is running. The suggestions helper reads the
 * provider for a prefix.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lorrilio.testsupport.TestServer;
import com.lorrilio.util.PreferenceStore;
import com.lorrilio.testsupport.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void searchOpensResultsAndRemembersTheQuery() {
        Intent search = new Intent(Intent.ACTION_SEARCH, null, RuntimeEnvironment.getApplication(), SearchActivity.class);
        search.putExtra(SearchManager.QUERY, "Rain");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // SearchActivity only hands the query on, so it is already finishing once setup returns.
        assertTrue(activity.isFinishing());

        Intent results = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SearchResultsActivity> shown =
                Robolectric.buildActivity(SearchResultsActivity.class, results).setup();
        final SearchResultsActivity screen = shown.get();
        assertEquals("Rain", screen.getQuery());
        // UiWait.until polls until the results view shows a row titled "Rain Song" from the test
        // server.
        assertTrue(UiWait.until(() -> UiWait.shows(screen.getWindow().getDecorView(), "Rain Song")));

        // the query comes back as a suggestion for its first letters, and picking it searches again
        Cursor suggestions = suggestions("ra");
        assertTrue(suggestions.moveToFirst());
        assertEquals("Rain", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The suggestion's intent data id is appended to the provider's suggestions URI, the same
        // shape of view intent the search framework builds when a suggestion is picked.
        Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.lorrilio.content.SearchSuggestionsContentProvider/suggestions/"
                + suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))));
        suggestions.close();
        picked.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, picked).setup().get();
        assertEquals("Rain", Shadows.shadowOf(again).getNextStartedActivity().getStringExtra(SearchManager.QUERY));

        // a second search from the results screen is the screen's query from then on
        shown.newIntent(new Intent(results).putExtra(SearchManager.QUERY, "Clouds"));
        assertEquals("Clouds", screen.getQuery());
        assertEquals("Clouds", screen.getTitle().toString());
    }

    @Test
    public void aTermSavedAgainInAnotherCaseIsSuggestedOnce() {
        suggestions("x").close(); // the provider is up
        // "RAIN" repeats "Rain" in another case, and "Clouds" does not start with "r", so exactly
        // one row is expected below.
        for (String query : new String[] {"Rain", "RAIN", "Clouds"}) { // as the results screen saves them
            PreferenceStore.putString(RuntimeEnvironment.getApplication(), "searchQuery", query);
        }
        Cursor rain = suggestions("r");
        assertEquals(1, rain.getCount());
        rain.close();
    }

    private static Cursor suggestions(String prefix) {
        // The prefix goes both at the end of the URI path and as the argument for the " ?"
        // selection.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.lorrilio.content.SearchSuggestionsContentProvider/search_suggest_query/" + prefix),
                null, " ?", new String[] {prefix}, null);
    }
}
