/*
 * Shows results for an ACTION_SEARCH intent by querying the video database and listing matches
 * through VideoListAdapter, or a "not found" message when there are none. It also takes the result
 * of a file picker, turns the returned uri into a file path, derives a sibling .srt path and
 * passes it to the adapter as a subtitle. The adapter is created only when the search has matches,
 * and the subtitle step relies on it.
 */
package com.talnerex.videoplayer.Activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.R;
import com.talnerex.videoplayer.Adapters.VideoListAdapter;

import java.io.File;

public class SearchActivity extends AppCompatActivity {
    /**
     * Stays null when the search finds nothing or no search intent arrives; onActivityResult then
     * fails at addSubtitle, and its catch shows "Error retrieving path".
     */
    VideoListAdapter searchAdapter;

    /**
     * A cursor with matches is handed to the adapter and is not closed here; one without is closed
     * with the database.
     */
    private void showSearchResults(String query) {
        // A new connection per search; when there are matches it stays open along with the cursor
        // the adapter holds.
        VideoDatabase database = new VideoDatabase(this);
        database.open();
        Cursor cursor = database.search(query);
        if (cursor.getCount() > 0) {
            RecyclerView searchList = findViewById(R.id.video_list);
            searchList.setHasFixedSize(true);
            searchList.setLayoutManager(new LinearLayoutManager(this));
            searchList.setItemAnimator(new DefaultItemAnimator());
            searchAdapter = new VideoListAdapter(this, cursor, query, 7);
            searchList.setAdapter(searchAdapter);
        } else {
            TextView notfound = findViewById(R.id.notfound);
            // The query is echoed as typed, e.g. "cat" gives "Whoops! We couldn't find anything
            // for 'cat'."
            notfound.setText("Whoops! We couldn't find anything for '" + query + "'.");
            notfound.setVisibility(View.VISIBLE);
            cursor.close();
            database.close();
        }
    }

    /**
     * Resolves a uri to a file path by reading the data column through the content resolver. It
     * falls back to the uri's own path when the resolver returns no cursor or the column yields
     * null or empty.
     */
    public String getFilePathFromUri(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String filePath = null;
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            // A provider without the data column, or with no row, leaves the path to the uri's.
            int column_index = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && column_index > -1)
                filePath = cursor.getString(column_index);
            cursor.close();
        }
        if (filePath == null || filePath.isEmpty()) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent ends here, before any path work.
        if (data == null) {
            return;
        }
        // A null data string is only logged; getData below is then null as well, so nothing more
        // runs.
        if (data.getDataString() == null) {
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");
        }
        if (data.getData() != null) {
            String path = data.getData().getPath();
            // Request code 20 only adds a log line; the path handling below runs for any request
            // code once the result is OK.
            if (requestCode == 20) {
                Log.d("SubtitleFilePicker", "Generic subtitle file: " + path);
            }
            if (resultCode == Activity.RESULT_OK) {
                String subPath = getFilePathFromUri(SearchActivity.this, data.getData());
                // getFilePathFromUri already falls back to the uri path, so the raw path stays
                // only if that was null too.
                if (subPath != null) {
                    path = subPath;
                }
                // Builds a sibling ".srt" path, e.g. "/sdcard/clip.ass" gives "/sdcard/clip.srt".
                // It is accepted only if that file exists. Without a dot, srtPath stays null,
                // and the resulting exception shows "Error retrieving path".
                int dotIndex = path.lastIndexOf(".");
                String srtPath = null;
                if (dotIndex > -1) {
                    srtPath = path.substring(0, dotIndex) + ".srt";
                }
                System.out.println("SubPath subtitlePath" + path);
                System.out.println("SubPath subPath" + subPath);
                System.out.println("SubPath str" + srtPath);
                try {
                    File sub = new File(srtPath);
                    if (sub.exists()) {
                        // The derived .srt path, not the picked file's own path, is what the
                        // adapter receives.
                        searchAdapter.addSubtitle(srtPath);
                        Toast.makeText(SearchActivity.this, "Subtitle Added", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SearchActivity.this, "Choose SRT File only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SearchActivity.this, "Error retrieving path", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back behaviour; the toolbar's up arrow routes here as well.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Only search intents fill the list; any other launch leaves an empty screen with the
        // layout's default title.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            getSupportActionBar().setTitle("Search Result For " + query);
            showSearchResults(query);
        }
    }
}
