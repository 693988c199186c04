/*
 * Shows one list of videos and lets the user re-sort it when it is a folder's list. onCreate reads
 * the "name" and "value" extras, and showList picks the database query from the value. showList
 * then builds a VideoListAdapter over that cursor and stores it in the inherited searchAdapter, so
 * SearchActivity's result handling reaches it. The options menu calls showList again with a new
 * value between 1 and 4, and that rebuilds the list.
 */
package com.talnerex.videoplayer.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.talnerex.videoplayer.Adapters.VideoListAdapter;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.R;

/**
 * One list of videos: a folder's (value 1-4, the sort code, re-sortable from the menu), All Videos
 * (5) or Movies (6), titled with the "name" extra. It shares SearchActivity's screen and its
 * handling of the subtitle picker's result.
 */
public class SelectedVideosActivity extends SearchActivity {
    /**
     * Indexed by value minus one, so value 3 sorts by "date"; values 5 and 6 never index this
     * array.
     */
    private static final String[] SORT_COLUMNS = {"name", "size", "date", "length"};
    /**
     * Used as the folder filter for values 1 to 4, and passed to the adapter as its folder name.
     */
    private String name;
    /**
     * The list's current value; the sort menu is shown only while it is 1 to 4.
     */
    private int sortValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        getSupportActionBar().setTitle(name);
        showList(getIntent().getIntExtra("value", 1));
    }

    /**
     * Values 1 to 4 must have a matching SORT_COLUMNS entry; any other value besides 5 and 6 would
     * index past the array.
     */
    private void showList(int value) {
        sortValue = value;
        VideoDatabase database = new VideoDatabase(this);
        database.open();
        Cursor cursor;
        if (value == 5) {
            cursor = database.getAllVideos();
        } else if (value == 6) {
            cursor = database.getRecentVideos();
        } else {
            cursor = database.getFolderVideosSorted(name, SORT_COLUMNS[value - 1]);
        }
        RecyclerView list = findViewById(R.id.video_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Assigned to the inherited field so that the subtitle picker's result, handled in
        // SearchActivity, goes to the list now on screen.
        searchAdapter = new VideoListAdapter(this, cursor, name, value);
        list.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only folder lists can be re-sorted; the All Videos (5) and Movies (6) lists get no sort
        // menu.
        if (sortValue <= SORT_COLUMNS.length) {
            getMenuInflater().inflate(R.menu.sort_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int[] sortItems = {R.id.sort_name, R.id.sort_size, R.id.sort_date, R.id.sort_length};
        // The position in sortItems matches SORT_COLUMNS, so the third item, sort_date, gives
        // value 3 and sorts by "date".
        for (int i = 0; i < sortItems.length; i++) {
            if (item.getItemId() == sortItems[i]) {
                showList(i + 1);
                return true;
            }
        }
        // Any other item, such as the up button, goes to the parent.
        return super.onOptionsItemSelected(item);
    }
}
