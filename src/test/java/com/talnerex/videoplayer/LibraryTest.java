package com.talnerex.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnerex.videoplayer.host.Launcher;
import com.talnerex.videoplayer.host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final File SAMPLES = new File("stubs/videos");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rowText(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void launchScansTheMediaStoreAndListsFolders() throws Exception {
        MediaStoreProvider.install(SAMPLES);
        Activity main = Launcher.launch();
        Launcher.answerPermissions(main, true);
        RecyclerView folders = main.findViewById(R.id.folder_list);
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", rowText(folders, 0, R.id.title));
        assertEquals("2 Videos", rowText(folders, 0, R.id.detail));
        assertEquals("1 Video", rowText(folders, 1, R.id.detail));
        assertEquals(View.GONE, main.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void deniedPermissionAsksAgain() throws Exception {
        MediaStoreProvider.install(SAMPLES);
        Activity main = Launcher.launch();
        shadowOf(main).clearNextStartedActivities();
        Launcher.answerPermissions(main, false);
        assertEquals("Allow permissions to continue..", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void emptyMediaStoreShowsBothNotFoundLabels() throws Exception {
        MediaStoreProvider.install(temp.getRoot());
        Activity main = Launcher.launch();
        Launcher.answerPermissions(main, true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound1).getVisibility());
    }
}
