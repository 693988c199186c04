/*
 * Exercises the 3D player activity end to end under Robolectric, reusing the intent, dialog, popup
 * and clock helpers of VideoActivityTest. Before each test the stub media store is installed over
 * stubs/videos and the main screen is launched with permissions granted, so the Camera folder
 * holds beach.mp4 and party.mp4. State the screen does not show, the media player and the
 * renderer, is read by reflection through field names, so renaming those fields breaks these
 * helpers.
 */
package com.talnerex.videoplayer.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.k;
import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.R;
import com.talnerex.videoplayer.host.Launcher;
import com.talnerex.videoplayer.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.advance;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.chooseInDialog;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.folderIntent;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.popupOption;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.text;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.viewIntent;
import static com.talnerex.videoplayer.Activities.VideoActivityTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Video3DActivityTest {
    @Before
    public void scan() throws Exception {
        MediaStoreProvider.install(new File("stubs/videos"));
        Launcher.answerPermissions(Launcher.launch(), true);
    }

    static Video3DActivity play(Intent intent) {
        // setup() runs create, start and resume, so the returned activity is already playing.
        return Robolectric.buildActivity(Video3DActivity.class, intent).setup().get();
    }

    static k renderer(Video3DActivity player) {
        // The renderer lives in the field named "vrController"; its modes are compared against
        // plain numbers in the tests below.
        return ReflectionHelpers.getField(player, "vrController");
    }

    static boolean playing(Video3DActivity player) {
        return ReflectionHelpers.<android.media.MediaPlayer>getField(player, "mediaPlayer").isPlaying();
    }

    static int background(View option) {
        // Works only while the option's background is a ColorDrawable; any other drawable makes
        // the cast fail.
        return ((ColorDrawable) option.getBackground()).getColor();
    }

    @Test
    public void playsThroughTheRendererAndSavesAs3D() {
        ActivityController<Video3DActivity> controller = Robolectric.buildActivity(Video3DActivity.class,
                folderIntent(Video3DActivity.class, "Camera", 1, 0).putExtra("isVRMode", true)
                        .putExtra("isResumeVideo", true).putExtra("resumeVideoDuration", 2600)).setup();
        Video3DActivity player = controller.get();
        // Next then previous must land back on the first video, beach.mp4.
        player.findViewById(R.id.nextVideo).performClick();
        player.findViewById(R.id.previousVideo).performClick();
        assertEquals("beach.mp4", text(player, R.id.toolbarName));
        // Zero-length idling runs only the tasks already due, such as work posted by the switch.
        advance(0);
        player.findViewById(R.id.play).performClick();
        player.findViewById(R.id.nextVideo).performClick();
        player.findViewById(R.id.subtitle).performClick();
        // party.mp4 has no .srt beside it, so turning subtitles on only shows this toast.
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("party.mp4", text(player, R.id.toolbarName));
        advance(0);
        assertTrue(playing(player));
        controller.pause();
        assertFalse(playing(player));
        controller.resume();
        assertTrue(renderer(player).isResumed());
        assertEquals(GONE, visibility(player, R.id.toolbar));
        long now = SystemClock.uptimeMillis();
        // The touch goes through the surface view's dispatch rather than the activity, and an
        // ACTION_UP alone is enough to bring the controls back.
        player.findViewById(R.id.surfaceView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(VISIBLE, visibility(player, R.id.videoControlsLayout));
        player.findViewById(R.id.vr_mode).performClick();
        // Two clicks check that the VR button toggles the renderer back and forth between two
        // display modes.
        assertEquals(101, renderer(player).getDisplayMode());
        player.findViewById(R.id.vr_mode).performClick();
        assertEquals(102, renderer(player).getDisplayMode());
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        popupOption(R.id.show_divider).performClick();
        assertEquals(VISIBLE, visibility(player, R.id.middle_view));
        assertEquals("Hide Divider", popupOption(R.id.show_divider).getText().toString());
        popupOption(R.id.show_divider).performClick();
        assertEquals(GONE, visibility(player, R.id.middle_view));
        // The first timer choice pauses at once; 31 s of idle clock lets it run out, and playback
        // resumes.
        popupOption(R.id.timerPopup).performClick();
        chooseInDialog(0);
        assertFalse(playing(player));
        advance(31000);
        assertTrue(playing(player));
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        popupOption(R.id.timerPopup).performClick();
        chooseInDialog(0);
        // The second timer is left pending past back, so its delayed task still runs during the
        // next advance and anything it throws fails this test.
        player.onBackPressed();
        advance(31000);
        PlaybackStore saved = new PlaybackStore(player);
        assertTrue(saved.is3D());
        // Index 1 is party.mp4, the video on screen when back was pressed, and the saved state
        // records the 3D player.
        assertEquals(1, saved.getPosition());
    }

    @Test
    public void modeDialogMovesTheHighlightAndSetsTheRenderer() {
        Video3DActivity player = play(folderIntent(Video3DActivity.class, "Camera", 1, 0));
        // Before the screen-size dialog is used, the renderer starts in display mode 101 and the
        // fit option is highlighted.
        assertEquals(101, renderer(player).getDisplayMode());
        int primary = player.getResources().getColor(R.color.colorPrimary);
        int plain = player.getResources().getColor(R.color.transparent_black);
        player.findViewById(R.id.screenSize).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(primary, background(dialog.findViewById(R.id.fit)));
        // Choosing sphere changes projection and interaction together and moves the primary-colour
        // highlight from fit to sphere and to the motion-and-touch option.
        dialog.findViewById(R.id.sphere).performClick();
        assertEquals(201, renderer(player).getProjectionMode());
        assertEquals(3, renderer(player).getInteractionMode());
        assertTrue(renderer(player).b());
        assertEquals(primary, background(dialog.findViewById(R.id.sphere)));
        assertEquals(plain, background(dialog.findViewById(R.id.fit)));
        assertEquals(primary, background(dialog.findViewById(R.id.motion_and_touch)));
        ((android.widget.CheckBox) dialog.findViewById(R.id.enable_anti_distortion)).setChecked(false);
        assertFalse(renderer(player).a());
        dialog.findViewById(R.id.motion).performClick();
        // Motion alone is refused with a toast, and the motion-and-touch highlight is cleared.
        assertEquals("MOTION NotSupported Try CBD_MOTION", ShadowToast.getTextOfLatestToast());
        assertEquals(plain, background(dialog.findViewById(R.id.motion_and_touch)));
        // Reopening the dialog highlights the current projection, sphere, not the default fit.
        player.findViewById(R.id.screenSize).performClick();
        assertEquals(primary, background(ShadowDialog.getLatestDialog().findViewById(R.id.sphere)));
    }

    @Test
    public void viewIntentPlaysWithoutSaving() {
        ActivityController<Video3DActivity> controller = Robolectric.buildActivity(Video3DActivity.class, viewIntent("1")).setup();
        Video3DActivity player = controller.get();
        assertEquals("beach.mp4", text(player, R.id.toolbarName));
        // Media store id 1 is beach.mp4 in the stub store; a view intent starts playback straight
        // away.
        assertTrue(playing(player));
        controller.pause();
        player.onBackPressed();
        // A player opened from another app's intent leaves the playback store empty after back.
        assertTrue(new PlaybackStore(player).isEmpty());
        // An id with no media store row closes the player with a toast.
        assertTrue(play(viewIntent("99")).isFinishing());
        assertTrue(ShadowToast.showedToast("Video Not Found"));
    }
}
