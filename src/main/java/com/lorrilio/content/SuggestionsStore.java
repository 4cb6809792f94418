package com.lorrilio.content;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.lorrilio.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Remembers the terms the user searched for and offers them back as search suggestions. A term is
 * remembered when the search screen saves it as its query ("searchQuery"), and the last saved one
 * when the store starts; a suggestion's id is its position in the remembered list.
 */
public class SuggestionsStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

    private Context context;

    private SharedPreferences terms;

    public final void initialize(Context context) {
        this.context = context.getApplicationContext();
        terms = this.context.getSharedPreferences("searchSuggestions", Context.MODE_PRIVATE);
        SharedPreferences preferences = PreferenceStore.getPreferences(this.context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(preferences, "searchQuery");
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("searchQuery".equals(key)) {
            String query = preferences.getString(key, "").trim();
            if (query.length() > 0) {
                addTerm(query);
            }
        }
    }

    final synchronized void addTerm(String term) {
        JSONArray list = readTerms();
        for (int i = 0; i < list.length(); i++) {
            if (term.equalsIgnoreCase(list.optString(i))) {
                return;
            }
        }
        list.put(term);
        terms.edit().putString("terms", list.toString()).commit();
    }

    /** The remembered terms that start with the given lower-case text, newest first. */
    public final synchronized Cursor querySuggestions(String prefix) {
        context.sendBroadcast(new Intent("com.lorrilio.content.SUGGESTIONS_REQUESTED"));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        JSONArray list = readTerms();
        for (int i = list.length() - 1; i >= 0; i--) {
            String term = list.optString(i);
            if (term.toLowerCase().startsWith(prefix)) {
                cursor.addRow(new Object[] { i, term, String.valueOf(i) });
            }
        }
        context.sendBroadcast(new Intent("com.lorrilio.content.SUGGESTIONS_RECEIVED"));
        return cursor;
    }

    /** The one suggestion with the given id, or an empty cursor. */
    public final synchronized Cursor getSuggestion(int id) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        JSONArray list = readTerms();
        if (id >= 0 && id < list.length()) {
            cursor.addRow(new Object[] { id, list.optString(id), String.valueOf(id) });
        }
        return cursor;
    }

    private JSONArray readTerms() {
        try {
            return new JSONArray(terms.getString("terms", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
