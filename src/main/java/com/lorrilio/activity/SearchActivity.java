/*
 * Turns a search or suggestion intent into a Navigator.search call and then finishes, without
 * showing a screen of its own. ACTION_SEARCH takes the typed query and counts it as a voice search
 * when recognizer results are present. ACTION_VIEW reads the first suggestion's text from the
 * cursor at the intent's URI. Any other action passes null terms.
 */
package com.lorrilio.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import com.lorrilio.ActionBarOwner;
import com.lorrilio.controller.Navigator;
import com.lorrilio.util.AnalyticsLogger;

public class SearchActivity extends Activity implements ActionBarOwner {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        String searchTerms = null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // handles a search query
            final Bundle extras = intent.getExtras();
            final boolean voiceSearch = extras.get(RecognizerIntent.EXTRA_RESULTS) != null;
            searchTerms = performSearch(intent.getStringExtra(SearchManager.QUERY), false, voiceSearch);

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            final Cursor cursor = managedQuery(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                final int colIx = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
                searchTerms = performSearch(cursor.getString(colIx), true, false);
            } else {
                finish();
            }
        }
        Navigator.search(this, searchTerms);
        finish();
    }

    /**
     * A null or empty query gives null and is not logged; anything else is logged with its
     * suggestion and voice flags and returned as it is.
     */
    private static String performSearch(final String query, final boolean clickedSuggestion, final boolean voiceSearch) {
        final String searchTerms;
        if (TextUtils.isEmpty(query)) {
            searchTerms = null;
        } else {
            searchTerms = query;
            AnalyticsLogger.instance.logSearch(query, clickedSuggestion, voiceSearch);
        }
        return searchTerms;
    }
}
