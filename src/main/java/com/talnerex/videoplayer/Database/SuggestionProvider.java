/*
 * Read-only content provider that backs the toolbar SearchView's suggestions. Each query takes the
 * typed text from the first selection argument, or from the last URI segment if there are no
 * arguments, and returns suggestion rows whose text contains it. Insert, delete and update all
 * throw, because the suggestion table is filled elsewhere.
 */
package com.talnerex.videoplayer.Database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the suggestion table that MainActivity fills to the toolbar's SearchView. The searchable
 * config passes the typed text as the selection argument.
 */
public class SuggestionProvider extends ContentProvider {
    private VideoDatabase database;

    @Override
    public boolean onCreate() {
        // Opening is deferred to query, so creating the provider does not touch the database file.
        database = new VideoDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // If there are no selection arguments, the text is taken from the URI's last path segment
        // instead.
        String typed = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
        database.open();
        // A bare suggestion URI has the query path itself as its last segment; an empty string
        // makes the pattern "%%", which matches every suggestion.
        return database.getSuggestions(typed == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(typed) ? "" : typed);
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
