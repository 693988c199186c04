/*
 * Checks the video table's queries against four hand-made rows: three in folder F and one in G
 * with no length, all numbers inserted as text. Sorting by size, date and length must compare
 * numerically, and the newest-first, search and folder-count queries are checked on the same rows;
 * the last test covers the time formatter.
 */
package com.talnerex.videoplayer.Database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talnerex.videoplayer.PlayerTools.TimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseTest {
    private VideoDatabase database;

    @Before
    public void fill() {
        database = new VideoDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // name, folder, size, length, date: as MainActivity stores them, all as text.
        String[][] rows = {{"a", "F", "9", "3600000", "30"}, {"B", "F", "10", "100", "10"},
                {"c", "F", "100", "7200000", "20"}, {"d", "G", "5", "", "40"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("path", "/videos/" + row[0]);
            values.put("folder", row[1]);
            values.put("size", row[2]);
            // An empty cell is stored as SQL NULL.
            values.put("length", row[3].isEmpty() ? null : row[3]);
            values.put("date", row[4]);
            database.insert(database.videoTable, values);
        }
    }

    private static String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("name")));
        }
        return names.toString();
    }

    @Test
    public void folderSortsAreNumericForSizeDateAndLength() {
        // As text, "10" and "100" would sort before "9"; numerically, 9, 10, 100 gives a, B, c.
        assertEquals("aBc", names(database.getFolderVideosSorted("F", "size")));
        assertEquals("Bca", names(database.getFolderVideosSorted("F", "date")));
        // Lengths 100, 3600000 and 7200000 give B, a, c.
        assertEquals("Bac", names(database.getFolderVideosSorted("F", "length")));
        assertEquals("aBc", names(database.getFolderVideos("F")));
    }

    @Test
    public void allVideosAndMoviesAreNewestFirst() {
        // Dates 40, 30, 20, 10 in descending order give d, a, c, B across both folders.
        assertEquals("dacB", names(database.getAllVideos()));
        // Only a and c, the one-hour and two-hour rows, come back, newer first.
        assertEquals("ac", names(database.getRecentVideos()));
    }

    @Test
    public void searchFindsNamesContainingTheQueryAndFoldersCountTheirVideos() {
        // Lower-case b matches the name B, so the match ignores case.
        assertEquals("B", names(database.search("b")));
        Cursor folders = database.getFolders();
        folders.moveToFirst();
        // Folder F with its three rows comes first.
        assertEquals("F3", folders.getString(0) + folders.getInt(1));
    }

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        // 3599999 ms is 59 min 59.999 s, shown without an hour field; 3725000 ms is 1 h 2 min 5 s.
        assertEquals("59:59", TimeFormatter.formatTime(3599999));
        assertEquals("1:02:05", TimeFormatter.formatTime(3725000));
    }
}
