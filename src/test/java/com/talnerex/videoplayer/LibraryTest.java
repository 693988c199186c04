/*
 * Drives the library side of the app under Robolectric: launch and permission handling, the media
 * store scan, folder and video lists, search and suggestions, resume, adding subtitles, and the
 * main and about menus. Each test installs the stub media store over a folder, either the shared
 * samples or a per-test copy, and then launches the main activity. Starting another screen is
 * observed through the next started intent, which Robolectric hands out once, so each check
 * consumes the intent it reads. Clicks that post work are followed by Launcher.settle or a dialog
 * helper before asserting.
 */
package com.talnerex.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.talnerex.videoplayer.Activities.AboutActivity;
import com.talnerex.videoplayer.Activities.SearchActivity;
import com.talnerex.videoplayer.Activities.SelectedVideosActivity;
import com.talnerex.videoplayer.Activities.Video3DActivity;
import com.talnerex.videoplayer.Activities.VideoActivity;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.host.Launcher;
import com.talnerex.videoplayer.host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.talnerex.videoplayer.Activities.VideoActivityTest.chooseInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final File SAMPLES = new File("stubs/videos");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static Activity scan(File folder) throws Exception {
        // The store is installed before launching so that the scan after the granted permission
        // reads this folder.
        MediaStoreProvider.install(folder);
        Activity main = Launcher.launch();
        Launcher.answerPermissions(main, true);
        return main;
    }

    /** The sample videos copied, so that a test may change them; the dates make party the newest. */
    File copySamples() throws Exception {
        // The copy lives under the rule's temporary folder, which is removed after each test.
        File root = temp.newFolder("videos");
        for (String name : new String[]{"Camera/beach.mp4", "Camera/party.mp4", "Camera/beach.srt", "Downloads/lecture.mp4"}) {
            File copy = new File(root, name);
            copy.getParentFile().mkdirs();
            Files.copy(new File(SAMPLES, name).toPath(), copy.toPath());
        }
        // Modification times, smallest to largest, order the videos beach, lecture, party, so
        // newest-first lists show party first.
        new File(root, "Camera/beach.mp4").setLastModified(1000000);
        new File(root, "Downloads/lecture.mp4").setLastModified(2000000);
        new File(root, "Camera/party.mp4").setLastModified(3000000);
        return root;
    }

    static View row(RecyclerView list, int row) {
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null, and the 1000 by 2000 area fits the few
        // rows here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the started queue, checks its target class, then builds that
        // activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work the button posted before the caller asserts.
        Launcher.settle();
    }

    @Test
    public void launchScansTheMediaStoreAndListsFolders() throws Exception {
        Activity main = scan(SAMPLES);
        RecyclerView folders = main.findViewById(R.id.folder_list);
        // Two folders: Camera with two videos and Downloads with one, the count word turning
        // singular for one.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", rowText(folders, 0, R.id.title));
        assertEquals("2 Videos", rowText(folders, 0, R.id.detail));
        assertEquals("1 Video", rowText(folders, 1, R.id.detail));
        // After the scan the progress view is hidden, and the ad view stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adview).getVisibility());
    }

    @Test
    public void deniedPermissionAsksAgainUntilTheUserSaysNever() throws Exception {
        MediaStoreProvider.install(SAMPLES);
        Activity main = Launcher.launch();
        // After a plain denial the device still offers the request; after "don't ask again" it doesn't.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With rationale allowed, a denial shows a toast and asks again while the progress view
        // stays up.
        Launcher.answerPermissions(main, false);
        assertEquals("Allow permissions to continue..", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, again.requestedPermissions[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressLayout).getVisibility());
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        Launcher.answerPermissions(main, false);
        // With rationale refused, no new request is made, so the last request is the same object.
        assertSame(again, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionScansOffTheMainThread() throws Exception {
        MediaStoreProvider.install(SAMPLES);
        Activity main = Launcher.launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calls the result callback directly instead of going through Launcher.answerPermissions.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The main looper does not run here, so only a scan on its own thread fills the table.
        SQLiteDatabase videos = new VideoDatabase(main).getReadableDatabase();
        // Polls up to 200 times at 25 ms, about 5 s in all, until the three sample videos are in
        // the table.
        for (int i = 0; i < 200 && DatabaseUtils.queryNumEntries(videos, "videos") < 3; i++) {
            Thread.sleep(25);
        }
        assertEquals(3, DatabaseUtils.queryNumEntries(videos, "videos"));
    }

    @Test
    public void notFoundLabelsShowOnlyWhileTheMediaStoreIsEmpty() throws Exception {
        Activity main = scan(temp.getRoot());
        // An empty store shows both not-found labels.
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound1).getVisibility());
        Files.copy(new File(SAMPLES, "Camera/beach.mp4").toPath(), temp.getRoot().toPath().resolve("beach.mp4"));
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        Launcher.settle();
        assertEquals(View.GONE, main.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notfound1).getVisibility());
    }

    @Test
    public void pullToRefreshRescans() throws Exception {
        File root = copySamples();
        Activity main = scan(root);
        File added = new File(root, "New/clip.mp4");
        added.getParentFile().mkdirs();
        Files.copy(new File(root, "Camera/beach.mp4").toPath(), added.toPath());
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        Launcher.settle();
        // The new folder is listed third, after Camera and Downloads.
        assertEquals("New", rowText(main.findViewById(R.id.folder_list), 2, R.id.title));
    }

    @Test
    public void folderOpensItsVideosAndTheRowPlaysThatList() throws Exception {
        Activity main = scan(SAMPLES);
        // Row 0 is Camera; clicking it opens its video list titled with the folder name.
        row(main.findViewById(R.id.folder_list), 0).performClick();
        SelectedVideosActivity folder = next(main, SelectedVideosActivity.class);
        assertEquals("Camera", folder.getSupportActionBar().getTitle());
        RecyclerView list = folder.findViewById(R.id.video_list);
        assertEquals("party.mp4", rowText(list, 1, R.id.title));
        // party.mp4 is five seconds long.
        assertEquals("00:05", rowText(list, 1, R.id.detail));
        assertTrue(shadowOf(folder).clickMenuItem(R.id.sort_length));
        row(list, 1).performClick();
        Intent play = nextIntent(folder);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Camera", play.getStringExtra("folder_name"));
        // The length sort passes sort value 4 and the tapped index to the player.
        assertEquals(4, play.getIntExtra("sort_val", 0));
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void allVideosAndMoviesButtons() throws Exception {
        Activity main = scan(copySamples());
        main.findViewById(R.id.menuItem2).performClick();
        SelectedVideosActivity all = next(main, SelectedVideosActivity.class);
        assertEquals("All Videos", all.getSupportActionBar().getTitle());
        RecyclerView list = all.findViewById(R.id.video_list);
        // Newest modification first: party, lecture, beach.
        assertEquals("party.mp4 lecture.mp4 beach.mp4", rowText(list, 0, R.id.title) + " "
                + rowText(list, 1, R.id.title) + " " + rowText(list, 2, R.id.title));
        main.findViewById(R.id.menuItem3).performClick();
        SelectedVideosActivity movies = next(main, SelectedVideosActivity.class);
        assertEquals("Movies", movies.getSupportActionBar().getTitle());
        // None of the short samples is listed under Movies.
        assertEquals(0, ((RecyclerView) movies.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    @Test
    public void resumeReopensTheLastPlayer() throws Exception {
        File root = copySamples();
        Activity main = scan(root);
        main.findViewById(R.id.menuItem1).performClick();
        // With nothing saved, resume only shows a toast.
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        Intent played = new Intent(main, Video3DActivity.class).putExtra("folder_name", "Camera").putExtra("position", 1);
        // Backing out of a 3D player on Camera index 1 saves it for resume.
        Robolectric.buildActivity(Video3DActivity.class, played).setup().get().onBackPressed();
        main.findViewById(R.id.menuItem1).performClick();
        // Resume asks for confirmation; the positive button reopens the same player type at the
        // saved index, marked as a resume.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent resume = nextIntent(main);
        assertEquals(Video3DActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(1, resume.getIntExtra("position", -1));
        assertTrue(resume.getBooleanExtra("isResumeVideo", false));
        // After a normal player saves, resume opens VideoActivity instead.
        Robolectric.buildActivity(VideoActivity.class, played).setup().get().onBackPressed();
        main.findViewById(R.id.menuItem1).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(VideoActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        // Once the saved file is deleted, resume reports it with a toast.
        new File(root, "Camera/party.mp4").delete();
        main.findViewById(R.id.menuItem1).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Video File Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsMatchesAndTheRowPlaysItsFolder() throws Exception {
        Activity main = scan(SAMPLES);
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "part")).setup().get();
        RecyclerView list = found.findViewById(R.id.video_list);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent play = nextIntent(found);
        assertEquals("Camera", play.getStringExtra("folder_name"));
        assertEquals(1, play.getIntExtra("position", -1));
        row(list, 0).performLongClick();
        // The long-press menu's first item plays in VR mode; the second opens the 3D player, also
        // in VR.
        chooseInDialog(0);
        assertTrue(nextIntent(found).getBooleanExtra("isVRMode", false));
        row(list, 0).performLongClick();
        chooseInDialog(1);
        Intent play3D = nextIntent(found);
        assertEquals(Video3DActivity.class.getName(), play3D.getComponent().getClassName());
        assertTrue(play3D.getBooleanExtra("isVRMode", false));
        SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).setup().get();
        // A search with no match shows a message quoting the query.
        assertEquals("Whoops! We couldn't find anything for 'zzz'.", ((TextView) none.findViewById(R.id.notfound)).getText().toString());
        // The suggestions provider matches "lec" to lecture.mp4.
        Cursor suggestions = main.getContentResolver().query(Uri.parse("content://com.talnerex.videoplayer.suggestions/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/lec"), null, " ?", new String[]{"lec"}, null);
        assertTrue(suggestions.moveToFirst());
        assertEquals("lecture.mp4", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }

    @Test
    public void addSubtitlePlaysWithTheChosenSrt() throws Exception {
        File root = copySamples();
        Activity main = scan(root);
        main.findViewById(R.id.menuItem2).performClick();
        SelectedVideosActivity all = next(main, SelectedVideosActivity.class);
        // Row 2 of All Videos is beach.mp4, the oldest; long-press item 2 opens a file picker for
        // a result with request code 20.
        row(all.findViewById(R.id.video_list), 2).performLongClick();
        chooseInDialog(2);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(20, picker.requestCode);
        File srt = new File(root, "Camera/beach.srt");
        // A chosen .srt shows a toast and starts the player for the same row with the subtitle
        // path.
        shadowOf(all).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        assertEquals("Subtitle Added", ShadowToast.getTextOfLatestToast());
        Intent play = nextIntent(all);
        assertEquals(srt.getPath(), play.getStringExtra("addSubPath"));
        assertEquals(2, play.getIntExtra("position", -1));
        // A .txt file is refused by name, while a file named README gives the path error instead.
        shadowOf(all).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(root, "notes.txt"))));
        assertEquals("Choose SRT File only", ShadowToast.getTextOfLatestToast());
        shadowOf(all).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(root, "README"))));
        assertEquals("Error retrieving path", ShadowToast.getTextOfLatestToast());
        // A provider's uri whose query has no row gives the uri's own path, which names no srt.
        shadowOf(all).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "99")));
        assertEquals("Error retrieving path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainMenuOpensAboutUpgradeAndRate() throws Exception {
        Activity main = scan(SAMPLES);
        // The about menu item opens AboutActivity.
        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.upgrade);
        // Upgrade asks first, and the positive button opens the store page.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.vrplayerpro", nextIntent(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.rate);
        // Rate opens a view intent.
        assertEquals(Intent.ACTION_VIEW, nextIntent(main).getAction());
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The device's SearchManager reads the searchable that the manifest names; Robolectric's has none.
        android.content.pm.ActivityInfo searchable = main.getPackageManager().getActivityInfo(
                new android.content.ComponentName(main, SearchActivity.class), android.content.pm.PackageManager.GET_META_DATA);
        search.setSearchableInfo(android.app.SearchableInfo.getActivityMetaData(main, searchable, 0));
        // Passing true submits the query, which sends ACTION_SEARCH to the searchable activity.
        search.setQuery("beach", true);
        Intent searchIntent = nextIntent(main);
        assertEquals(Intent.ACTION_SEARCH, searchIntent.getAction());
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
    }

    @Test
    public void aboutIconsOpenTheirStorePagesAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each icon opens its store page as a view intent.
        about.findViewById(R.id.puzzler).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzler", nextIntent(about).getDataString());
        about.findViewById(R.id.vibesIcon).performClick();
        assertTrue(nextIntent(about).getDataString().endsWith("motivationalvibes&hl=en"));
        about.findViewById(R.id.ultimate_player).performClick();
        assertTrue(nextIntent(about).getDataString().endsWith("ultimateplayer"));
        // The free upgrade item also confirms before opening its page.
        shadowOf(about).clickMenuItem(R.id.free_upgrade);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.videoplayer", nextIntent(about).getDataString());
        android.support.v7.widget.Toolbar toolbar = about.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes its navigation button, and
        // the activity then finishes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }
}
