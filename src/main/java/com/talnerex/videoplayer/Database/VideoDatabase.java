package com.talnerex.videoplayer.Database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the media store's videos, rebuilt on every scan, and the search suggestions made
 * from their names. length, size and date are INTEGER columns so that they sort as numbers.
 */
public class VideoDatabase extends SQLiteOpenHelper {
    public final String videoTable = "videos";
    public final String suggestionTable = "suggestions";
    /** Videos at least this long, in milliseconds, are listed as Movies. */
    private static final long MOVIE_LENGTH = 60 * 60 * 1000;
    private SQLiteDatabase db;

    public VideoDatabase(Context context) {
        super(context, "videos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + videoTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " path TEXT, folder TEXT, folder_id TEXT, video_id TEXT, length INTEGER,"
                + " resolution TEXT, date INTEGER, size INTEGER)");
        db.execSQL("CREATE TABLE " + suggestionTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT, " + SearchManager.SUGGEST_COLUMN_QUERY
                + " TEXT, " + SearchManager.EXTRA_DATA_KEY + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void clearTable(String table) {
        db.delete(table, null, null);
    }

    public long insert(String table, ContentValues values) {
        return db.insertOrThrow(table, null, values);
    }

    /** Videos whose name contains the query. */
    public Cursor search(String query) {
        return db.rawQuery("SELECT * FROM " + videoTable + " WHERE name LIKE ? ORDER BY name",
                new String[]{"%" + query + "%"});
    }

    /** Suggestion rows whose text contains the typed text. */
    public Cursor getSuggestions(String typed) {
        return db.rawQuery("SELECT _id, " + SearchManager.SUGGEST_COLUMN_TEXT_1 + ", "
                + SearchManager.SUGGEST_COLUMN_QUERY + " FROM " + suggestionTable + " WHERE "
                + SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?", new String[]{"%" + typed + "%"});
    }

    /** One row a folder: its name and the number of videos in it. */
    public Cursor getFolders() {
        return db.rawQuery("SELECT folder, COUNT(*) AS count FROM " + videoTable
                + " GROUP BY folder ORDER BY folder", null);
    }

    /** A folder's videos in the order they were scanned. */
    public Cursor getFolderVideos(String folder) {
        return getFolderVideosSorted(folder, "_id");
    }

    /** A folder's videos ordered by the given column: name, size, date or length. */
    public Cursor getFolderVideosSorted(String folder, String column) {
        return db.rawQuery("SELECT * FROM " + videoTable + " WHERE folder = ? ORDER BY " + column + ", _id",
                new String[]{folder});
    }

    /** Every video, newest first. */
    public Cursor getAllVideos() {
        return getNewestFirst(0);
    }

    /** Movies: videos an hour long or longer, newest first. */
    public Cursor getRecentVideos() {
        return getNewestFirst(MOVIE_LENGTH);
    }

    private Cursor getNewestFirst(long minLength) {
        return db.rawQuery("SELECT * FROM " + videoTable + " WHERE IFNULL(length, 0) >= CAST(? AS INTEGER) ORDER BY date DESC, _id",
                new String[]{String.valueOf(minLength)});
    }
}
