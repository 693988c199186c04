/*
 * Lists video folders by rebuilding a local database from the media store on a background task and
 * then showing the folders through FolderAdapter. Loading starts from onCreate when storage read
 * permission is already granted, from onRequestPermissionsResult once it is granted, and again on
 * each swipe-to-refresh. A floating action menu offers to resume the last video saved in
 * PlaybackStore or to open all videos or movies in SelectedVideosActivity. The toolbar carries
 * search, about, upgrade and rate actions. The database field is created in onCreate and must
 * exist before any VideoLoadTask runs, since the background rebuild opens it.
 */
package com.talnerex.videoplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.R;
import com.talnerex.videoplayer.Adapters.FolderAdapter;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onCreate and shared with the background rebuild, which opens it and clears and
     * refills its video and suggestion tables.
     */
    VideoDatabase database;
    RecyclerView folderList;
    /**
     * Replaced with a fresh adapter after each completed load; the instance built in onCreate is
     * not set on the list, which only shows the one built in applyResults.
     */
    FolderAdapter folderAdapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Reassigned on every refresh to post the delayed spinner reset on the UI thread.
     */
    Handler handler;
    FloatingActionMenu fabMenu;
    AdView adView;
    FloatingActionButton resumeButton, allVideosButton, moviesButton;
    /**
     * Made visible in onCreate before the first load and hidden in applyResults.
     */
    LinearLayout progressLayout;

    /**
     * Removes every single quote, e.g. "It's here.mp4" becomes "Its here.mp4"; a null name from
     * the media store becomes an empty string, so the puts below never store null here.
     */
    private String stripQuotes(String name) {
        return name != null ? name.replace("'", "") : "";
    }

    /**
     * Rebuilds both tables from scratch; clearing first means a rescan never leaves duplicate
     * rows. It runs on VideoLoadTask's background thread and posts its view changes to the UI
     * thread.
     */
    private void loadVideosIntoDatabase() {

        database.open();
        database.clearTable(database.videoTable);
        database.clearTable(database.suggestionTable);

        // Each put below reads its column through this array by index, so reordering the entries
        // would store values under the wrong keys.
        String projection[] = {
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.SIZE,
        };
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // One ContentValues per table is reused for every row; each row puts the same keys,
        // overwriting the previous row's values before the insert.
        ContentValues cv = new ContentValues();
        ContentValues suggestValues = new ContentValues();
        assert cursor != null;
        // Walks every row by absolute position; an empty media store skips the loop and leaves
        // both tables empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String name = stripQuotes(cursor.getString(cursor.getColumnIndex(projection[0])));
            cv.put("name", name);
            cv.put("path", cursor.getString(cursor.getColumnIndex(projection[1])));
            cv.put("folder", stripQuotes(cursor.getString(cursor.getColumnIndex(projection[2]))));
            cv.put("folder_id", cursor.getString(cursor.getColumnIndex(projection[3])));
            cv.put("video_id", cursor.getString(cursor.getColumnIndex(projection[4])));
            cv.put("length", cursor.getString(cursor.getColumnIndexOrThrow(projection[5])));
            cv.put("resolution", cursor.getString(cursor.getColumnIndexOrThrow(projection[6])));
            cv.put("date", cursor.getString(cursor.getColumnIndex(projection[7])));
            cv.put("size", cursor.getString(cursor.getColumnIndexOrThrow(projection[8])));

            // Each video also becomes a search suggestion whose display text and submitted query
            // are both the cleaned name, so picking a suggestion searches for that exact name.
            suggestValues.put(SearchManager.SUGGEST_COLUMN_TEXT_1, name);
            suggestValues.put(SearchManager.SUGGEST_COLUMN_QUERY, name);
            // Stamped with the time at which this row is built, in milliseconds.
            suggestValues.put(SearchManager.EXTRA_DATA_KEY,
                    Calendar.getInstance().getTimeInMillis());
            // A failing insert is printed and the loop goes on, so one bad row does not stop the
            // scan; both inserts share one try, so a failure in the video insert also skips that
            // row's suggestion.
            try {
                database.insert(database.videoTable, cv);
                database.insert(database.suggestionTable, suggestValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both "not found" labels show only while the media store is empty.
        final int notFoundVisibility = cursor.getCount() == 0 ? View.VISIBLE : View.GONE;
        // Views may only be touched on the UI thread, and this method runs on the task's worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView notfound = findViewById(R.id.notfound);
                TextView notfound1 = findViewById(R.id.notfound1);
                notfound.setVisibility(notFoundVisibility);
                notfound1.setVisibility(notFoundVisibility);
            }
        });
        // Closed only after the count has been read for the visibility above.
        cursor.close();
    }

    /**
     * Requests read access with request code 0; the answer arrives in onRequestPermissionsResult,
     * which starts the load on a grant.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * With nothing saved in PlaybackStore this only shows a toast; otherwise it asks before
     * relaunching a player.
     */
    private void showResumeDialog() {
        final PlaybackStore playback = new PlaybackStore(this);
        playback.load();
        if (!playback.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Resume last video");
            builder.setMessage(playback.getResumeMessage());
            builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the floating menu before leaving, so it is not still open on return.
                    fabMenu.close(true);
                    File file = new File(playback.getPath());
                    // The saved path may name a file that has since been deleted or moved, so it
                    // is checked before a player is launched.
                    if (file.exists()) {
                        Intent intent;
                        // 3D videos go to Video3DActivity and others to VideoActivity; both
                        // receive the same extras below.
                        if (playback.is3D()) {
                            intent = new Intent(MainActivity.this, Video3DActivity.class);
                        } else {
                            intent = new Intent(MainActivity.this, VideoActivity.class);
                        }
                        // The flag is put in both cases, so the extra is always present.
                        if (playback.isVrMode()) {
                            intent.putExtra("isVRMode", true);
                        } else {
                            intent.putExtra("isVRMode", false);
                        }
                        intent.putExtra("addSubPath", playback.getSubtitlePath());
                        intent.putExtra("folder_name", playback.getFolderName());
                        intent.putExtra("sort_val", playback.getSortValue());
                        intent.putExtra("position", playback.getPosition());
                        // Together with the saved position and duration, this marks the launch as
                        // a resume from this dialog.
                        intent.putExtra("isResumeVideo", true);
                        intent.putExtra("resumeVideoDuration", playback.getDuration());
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "Video File Not Found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel only dismisses the dialog; the floating menu stays open.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * openMovies below differs only in the title and the value code it sends to
     * SelectedVideosActivity.
     */
    private void openAllVideos() {
        if (fabMenu.isOpened())
            fabMenu.close(true);
        Intent intent = new Intent(MainActivity.this, SelectedVideosActivity.class);
        intent.putExtra("name", "All Videos");
        intent.putExtra("value", 5);
        startActivity(intent);
    }

    private void openMovies() {
        if (fabMenu.isOpened())
            fabMenu.close(true);
        Intent intent = new Intent(MainActivity.this, SelectedVideosActivity.class);
        intent.putExtra("name", "Movies");
        intent.putExtra("value", 6);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        // Each swipe starts a new rebuild. The spinner is cleared after a fixed 1000 ms whether or
        // not the task has finished, and the new folder list appears only when applyResults runs.
        refreshLayout.setRefreshing(true);
        new VideoLoadTask().execute();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fabMenu.isOpened())
                    fabMenu.close(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * doInBackground delegates to loadVideos and onPostExecute to applyResults. onPostExecute runs
     * after the rebuild has finished, so applyResults reads the rebuilt tables.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Does nothing beyond the superclass; the progress layout is shown by onCreate, not
            // here.
            super.onPreExecute();
        }

        protected Void loadVideos(Void... params) {
            loadVideosIntoDatabase();
            return null;
        }

        protected void applyResults(Void result) {
            // Runs on the UI thread. A new adapter is built, filled and attached, so each load
            // replaces the list rather than updating the old adapter.
            super.onPostExecute(result);
            folderAdapter = new FolderAdapter(MainActivity.this);
            folderAdapter.loadFolders();
            folderList.setAdapter(folderAdapter);
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyResults(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Folders");
        folderList = findViewById(R.id.folder_list);
        // Must be set before the load task below is started, since the rebuild uses it.
        database = new VideoDatabase(MainActivity.this);
        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderAdapter = new FolderAdapter(MainActivity.this);
        fabMenu = findViewById(R.id.fabMenu);
        resumeButton = findViewById(R.id.menuItem1);
        allVideosButton = findViewById(R.id.menuItem2);
        moviesButton = findViewById(R.id.menuItem3);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResumeDialog();
            }
        });
        allVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllVideos();
            }
        });
        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMovies();
            }
        });
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        progressLayout = findViewById(R.id.progressLayout);
        adView = findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view stays hidden until an ad loads; this listener is what reveals it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Stays visible until applyResults hides it; if the permission is denied, no load runs and
        // it remains on screen.
        progressLayout.setVisibility(View.VISIBLE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            new VideoLoadTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Ties the search view to this activity's searchable configuration, so a submitted query
        // goes out as an ACTION_SEARCH intent, the kind SearchActivity reads.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        // The text field may be absent from the view; the drop-down background is then left as it
        // is.
        if (theTextArea != null) {
            theTextArea.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        }
        // Swap the search field's text cursor drawable through reflection
        try {
            // mCursorDrawableRes is a private TextView field; if the lookup or the set fails,
            // including on a null text field, the error is only logged and the menu still shows.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(theTextArea, com.talnerex.videoplayer.R.drawable.cursor);
        } catch (Exception e) {
            Log.e("SearchCursorException  ", "" + e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.about:
                // About opens AboutActivity on top of this one.
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                return true;
            // Upgrade asks first; only the positive button leaves for the store page, and Later
            // just dismisses.
            case R.id.upgrade:
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Go Pro");
                builder.setMessage("Do you want to upgrade your player?");
                builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
                        upgradeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.vrplayerpro"));
                        startActivity(upgradeIntent);
                    }
                });
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return true;
            // Rate opens this app's store listing directly, without a dialog.
            case R.id.rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoplayer"));
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, the storage request, is handled; an empty grantResults, which the
        // platform sends when the request is interrupted, counts as a denial.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new VideoLoadTask().execute();
            } else {
                Toast.makeText(this, "Allow permissions to continue..", Toast.LENGTH_SHORT).show();
                // A denial asks again right away, with the same request code 0, unless the user
                // chose not to be asked again; such a request would be denied at once, in a loop.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }
}
