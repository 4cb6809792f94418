/*
 * Serves search suggestions through a content provider backed by one SuggestionsStore that every
 * instance in the process shares. onCreate hands the context to the store, and each query Uri is
 * sorted by a UriMatcher into a list query, a single-row lookup or a search-suggestion query. List
 * and search queries lowercase the first selection argument and ask the store for matching rows,
 * while an id lookup parses the last path segment. getType maps the same three codes to MIME
 * types, and every write method throws UnsupportedOperationException.
 */
package com.lorrilio.content;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider for search suggestions.
 */
public class SearchSuggestionsContentProvider extends ContentProvider {

    public static String authority = SearchSuggestionsContentProvider.class.getName();

    public static final Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + authority + "/suggestions");

    private static final int SUGGESTIONS = 0;
    private static final int SUGGESTIONS_ID = 1;
    private static final int SEARCH = 2;

    /**
     * The matcher and store are static, so they are built once per class load and shared by every
     * provider instance.
     */
    private static final UriMatcher uriMatcher;

    private static final SuggestionsStore suggestionsStore;

    static {
        // NO_MATCH is returned for any Uri that no pattern fits, which sends it to the default
        // branches that throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "suggestions", SUGGESTIONS);
        // "#" matches only a numeric segment, so suggestions/7 maps to SUGGESTIONS_ID while
        // suggestions/abc matches nothing.
        uriMatcher.addURI(authority, "suggestions/#", SUGGESTIONS_ID);
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH);
        // The bare suggestion-query path and the same path with one extra segment both map to
        // SEARCH.
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY
                + "/*", SEARCH);

        suggestionsStore = new SuggestionsStore();
    }

    public SearchSuggestionsContentProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        suggestionsStore.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String id = null;

        String[] lorrilioSearchProjection = null;

        Cursor cursor = null;

        switch(uriMatcher.match(uri)) {
	        case SUGGESTIONS:
	            // Only selectionArgs[0] is read, so a non-null but empty array fails with
	            // ArrayIndexOutOfBoundsException rather than this message.
	            if (selectionArgs == null) {
	                throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
	            }
	            // Lowercasing with the default locale turns "Rock" into "rock" before the store is
	            // queried.
	            selection = selectionArgs[0].toLowerCase();
	            lorrilioSearchProjection = new String[] {
	            		BaseColumns._ID,
	            		SearchManager.SUGGEST_COLUMN_TEXT_1
	                };

	            cursor = suggestionsStore.querySuggestions(selection);

	            break;

	        case SUGGESTIONS_ID:
	            id = uri.getLastPathSegment();
	            // The segment is digits by the "#" pattern, but a value past Integer.MAX_VALUE,
	            // such as 3000000000, still throws NumberFormatException.
	            cursor = suggestionsStore.getSuggestion(Integer.parseInt(id));
	            break;

	        case SEARCH:
	            if (selectionArgs == null) {
	                throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
	            }
	            selection = selectionArgs[0].toLowerCase();
	            lorrilioSearchProjection = new String[] {
	            		BaseColumns._ID,
	            		SearchManager.SUGGEST_COLUMN_TEXT_1,
	                    SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
	                };

	            cursor = suggestionsStore.querySuggestions(selection);

	            break;

	        default:
	            throw new IllegalArgumentException("Unknown Uri: " + uri);
	    }

        return cursor;
    }

    /**
     * MIME type for the given Uri.
     *
     * @param uri Uri to the content
     * @return String MIME type of the content
     */
    @Override
    public String getType(Uri uri) {
        String type = null;

        switch (uriMatcher.match(uri)) {

            case SUGGESTIONS:
                type = "vnd.android.cursor.dir/vnd.lorrilio.";
                break;

            case SUGGESTIONS_ID:
                type = "vnd.android.cursor.item/vnd.lorrilio.";
                break;

            case SEARCH:
                // SearchManager supplies this type for suggestion queries, unlike the two custom
                // types above.
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return type;
    }

    /**
     * insert() is not used.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    /**
     * delete() is not used.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * update() is not used.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
