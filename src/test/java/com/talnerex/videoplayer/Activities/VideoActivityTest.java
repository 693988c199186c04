/*
 * Tests the main video player activity under Robolectric and holds the static helpers that
 * Video3DActivityTest and LibraryTest import. Each test rescans the stub videos in @Before, then
 * builds the player either with folderIntent on the Camera folder, where sort value 1 puts
 * beach.mp4 at index 0 and party.mp4 at index 1, or with viewIntent for a media store id. Timed
 * behaviour such as progress labels, completion and the sleep timer only moves when advance or
 * idle runs the main looper, so each assertion follows the step that runs the work it checks.
 */
package com.talnerex.videoplayer.Activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.R;
import com.talnerex.videoplayer.host.Launcher;
import com.talnerex.videoplayer.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Sample folder whose file paths the player is expected to save.
     */
    static final File CAMERA = new File("stubs/videos/Camera");

    @Before
    public void scan() throws Exception {
        MediaStoreProvider.install(new File("stubs/videos"));
        Launcher.answerPermissions(Launcher.launch(), true);
    }

    static Intent folderIntent(Class<?> player, String folder, int sort, int position) {
        // The player class is a parameter so both activity types share these extras: folder, sort
        // value, and index in the sorted list.
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("folder_name", folder)
                .putExtra("sort_val", sort).putExtra("position", position);
    }

    /** What another app sends to open the media store's video with this id. */
    static Intent viewIntent(String id) {
        // For example, id "3" gives the external video content uri with /3 appended.
        return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int image(Activity activity, int id) {
        // Gives the resource the image's drawable was created from, so icon swaps can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void advance(long millis) {
        // Runs the main-looper tasks whose time falls within the span and moves the clock by that
        // much; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void chooseInDialog(int item) {
        // The latest dialog must be an AppCompat AlertDialog with a list, such as a single-choice
        // menu.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index serves as the row view, the position and the id at once; idling afterwards
        // runs what the click posted.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView popupOption(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Looks the option up inside the most recent popup window, so a popup must have been
        // opened first; an id missing there gives null.
        return popup.getContentView().findViewById(id);
    }

    static VideoActivity play(int position) {
        return Robolectric.buildActivity(VideoActivity.class, folderIntent(VideoActivity.class, "Camera", 1, position)).setup().get();
    }

    static void touch(Activity player, int action, float x, float y) {
        // Calls the activity's onTouchEvent directly, with down time and event time both set to
        // now, bypassing view dispatch.
        player.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void playsTheChosenVideoWithItsControls() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                folderIntent(VideoActivity.class, "Camera", 1, 0)).setup();
        VideoActivity player = controller.get();
        assertEquals("beach.mp4", text(player, R.id.toolbarName));
        // beach.mp4 is about three seconds long, shown as 00:03 before playback advances.
        assertEquals("00:03", text(player, R.id.endTime));
        assertTrue(player.mediaPlayer.isPlaying());
        advance(2500);
        // Once playback has run, the start label carries a leading space and the end label becomes
        // the remaining time with a minus sign.
        assertEquals(" 00:01", text(player, R.id.startTime));
        assertEquals("-00:01 ", text(player, R.id.endTime));
        // A down and an up at the same point count as a tap that shows the controls.
        touch(player, MotionEvent.ACTION_DOWN, 100, 100);
        touch(player, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(VISIBLE, visibility(player, R.id.videoControlsLayout));
        player.findViewById(R.id.play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // Pausing swaps the play button to the play icon.
        assertEquals(R.drawable.ic_play_circle, image(player, R.id.play));
        player.findViewById(R.id.nextVideo).performClick();
        assertEquals("party.mp4", text(player, R.id.toolbarName));
        // party.mp4 is playing only once the work posted by the switch has run.
        advance(0);
        assertTrue(player.mediaPlayer.isPlaying());
        controller.pause();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndPreviousLateRestarts() {
        // Resuming at 2600 ms puts beach.mp4 near its end.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, folderIntent(VideoActivity.class, "Camera", 1, 0)
                .putExtra("isResumeVideo", true).putExtra("resumeVideoDuration", 2600)).setup().get();
        player.findViewById(R.id.nextVideo).performClick();
        player.findViewById(R.id.previousVideo).performClick();
        assertEquals("beach.mp4", text(player, R.id.toolbarName));
        player.findViewById(R.id.previousVideo).performClick();
        // Previous on the first video stays put with a toast; next twice from beach reaches party
        // and then hits the end.
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.nextVideo).performClick();
        player.findViewById(R.id.nextVideo).performClick();
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());
        // After 3 s on party, previous restarts the current video at 0 instead of going back;
        // after only 1 s it moves to beach.
        advance(3000);
        player.findViewById(R.id.previousVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("party.mp4", text(player, R.id.toolbarName));
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        advance(1000);
        player.findViewById(R.id.previousVideo).performClick();
        assertEquals("beach.mp4", text(player, R.id.toolbarName));
    }

    @Test
    public void completionPlaysTheNextVideoThenCloses() {
        VideoActivity player = play(0);
        // beach.mp4 ends within 3.5 s and completion moves on to party.mp4; party, the last video,
        // ends within 5.5 s more and the activity finishes.
        advance(3500);
        assertEquals("party.mp4", text(player, R.id.toolbarName));
        advance(5500);
        assertTrue(player.isFinishing());
    }

    @Test
    public void screenSizeCyclesAndLocksHoldTheControls() {
        VideoActivity player = play(0);
        String[] labels = new String[3];
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.screenSize).performClick();
            labels[i] = text(player, R.id.seekBarProgress);
        }
        // Outside VR the screen-size button toggles between two modes, so the third click repeats
        // the first label.
        assertEquals("STRETCH BEST FIT STRETCH", String.join(" ", labels));
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        popupOption(R.id.rotate).performClick();
        // The rotate option requests portrait orientation.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.moreOptions).performClick();
        // Tapping the more-options button shows the popup too, not only the direct moreOptionPopup
        // call.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        player.findViewById(R.id.lockScreen).performClick();
        assertEquals(VISIBLE, visibility(player, R.id.lockedFrameLayout));
        // While the lock overlay shows, back does not close the player.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.lockedFrameLayout).performClick();
        assertEquals(GONE, visibility(player, R.id.lockedFrameLayout));
        // Four tries at the advance lock: the toast after the last says none remain, and the
        // stored count stops at 3.
        for (int i = 0; i < 4; i++) {
            player.moreOptionPopup(player.findViewById(R.id.moreOptions));
            popupOption(R.id.advanceLock).performClick();
        }
        assertEquals("No tries remaining", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new PlaybackStore(player).getLockAttempts());
    }

    @Test
    public void vrScreenSizeCycleHasThreeSteps() {
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class,
                folderIntent(VideoActivity.class, "Camera", 1, 0).putExtra("isVRMode", true)).setup().get();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.screenSize).performClick();
            labels.append(text(player, R.id.seekBarProgress)).append(';');
        }
        // In VR the cycle has three modes and wraps only after the third.
        assertEquals("STRETCH;VR BEST FIT;BEST FIT;", labels.toString());
    }

    @Test
    public void subtitlesTurnOnFromTheSrtBesideTheVideo() {
        VideoActivity player = play(0);
        player.findViewById(R.id.nextVideo).performClick();
        player.findViewById(R.id.subtitle).performClick();
        // party.mp4 has no matching .srt, so the icon stays off.
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sub_off, image(player, R.id.subtitle));
        // A fresh VR player on beach.mp4 finds beach.srt in the same folder, and in VR the second
        // subtitle view shows as well.
        player = Robolectric.buildActivity(VideoActivity.class,
                folderIntent(VideoActivity.class, "Camera", 1, 0).putExtra("isVRMode", true)).setup().get();
        player.findViewById(R.id.subtitle).performClick();
        assertEquals(R.drawable.sub_on, image(player, R.id.subtitle));
        assertEquals(VISIBLE, visibility(player, R.id.subtitleText2));
        float size = ((TextView) player.findViewById(R.id.subtitleText1)).getTextSize();
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        popupOption(R.id.subSettings).performClick();
        // The third entry in the subtitle settings list is a larger size than the one in use.
        chooseInDialog(2);
        assertTrue(((TextView) player.findViewById(R.id.subtitleText1)).getTextSize() > size);
        player.onBackPressed();
        // Back saves the path of the subtitle in use.
        assertEquals(new File(CAMERA, "beach.srt").getPath(), new PlaybackStore(player).getSubtitlePath());
    }

    @Test
    public void sleepTimerPausesThenResumesAndAudioTracksAreOffered() {
        VideoActivity player = play(1);
        player.findViewById(R.id.timer).performClick();
        // The first timer choice pauses playback and shows a countdown in the progress label.
        chooseInDialog(0);
        assertFalse(player.mediaPlayer.isPlaying());
        advance(10000);
        // Either value is accepted because the one-second countdown tick may land on either side
        // of the 10 s mark.
        assertTrue(text(player, R.id.seekBarProgress).matches("Time Left: (19|20) sec"));
        advance(21000);
        // 31 s in all outlasts the timer, which restarts playback.
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.multipleAudio).performClick();
        assertEquals("No Audio Tracks", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.timer).performClick();
        chooseInDialog(0);
        player.onBackPressed();
        // Runs the leftover timer task after back, so an exception from it would fail this test.
        advance(31000);
    }

    @Test
    public void screenshotSavesTheFrameAndShowsIt() {
        VideoActivity player = play(0);
        // Pausing fixes the position the screenshot frame is looked up by.
        player.findViewById(R.id.play).performClick();
        String path = new File(CAMERA, "beach.mp4").getPath();
        // The fake retriever returns this 16x9 frame for the video's path at the current position
        // in microseconds, hence milliseconds times 1000; it must be registered before the
        // screenshot option runs.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), player.mediaPlayer.getCurrentPosition() * 1000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        popupOption(R.id.screenshot).performClick();
        assertEquals(VISIBLE, visibility(player, R.id.screenshotPreview));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Screenshot saved to "));
        // "Screenshot saved to " is 20 characters, so substring(20) leaves the saved file's path,
        // and that file must hold data.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(20)).length() > 0);
        player.findViewById(R.id.screenshotPreview).performClick();
        assertEquals(GONE, visibility(player, R.id.screenshotPreview));
    }

    @Test
    public void dragsSetBrightnessVolumeAndPosition() throws Exception {
        VideoActivity player = play(1);
        AudioManager audio = (AudioManager) player.getSystemService(Activity.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Edge drags are placed using the activity's own screen width.
        int width = player.screenWidth;
        // An upward drag near the right edge raises music volume; the same drag near the left edge
        // sets a positive screen brightness.
        drag(player, width - 10, 400, width - 10, 0);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        drag(player, 10, 400, 10, 0);
        assertTrue(Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 0);
        // A 200 px drag to the right seeks forward by at least 500 ms once the posted seek runs.
        drag(player, 100, 200, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.mediaPlayer.getCurrentPosition() >= 500);
    }

    @Test
    public void writeSettingsGrantedOnItsScreenIsTakenOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Activity.APP_OPS_SERVICE));
        // Write-settings access is refused in app ops before the player starts.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The flag is static, so it is reset before the activity is built.
        VideoActivity.canWriteSettings = false;
        // Automatic brightness is the starting mode the player is expected to replace once it may
        // write settings.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                folderIntent(VideoActivity.class, "Camera", 1, 0)).setup();
        // The user allows it on the settings screen, then comes back.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen returns a cancelled result, so the player has to recheck access
        // rather than rely on the result code.
        shadowOf(controller.get()).receiveResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + app.getPackageName())), Activity.RESULT_CANCELED, null);
        // After the result and a pause-resume pass, brightness mode is manual.
        controller.pause().resume();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    static void drag(Activity player, float x1, float y1, float x2, float y2) {
        touch(player, MotionEvent.ACTION_DOWN, x1, y1);
        // Six evenly spaced moves; for example, from y 400 to 0 each step rises about 66.7 px:
        // 333.3, 266.7, and so on down to 0.
        for (int i = 1; i <= 6; i++) {
            touch(player, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 6, y1 + (y2 - y1) * i / 6);
        }
        touch(player, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void backSavesThePlaybackStateAndHeadphonesControlPlay() {
        VideoActivity player = play(1);
        // An unplug broadcast with state 0 pauses playback and swaps the icon once the looper runs
        // the receiver.
        player.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, image(player, R.id.play));
        // A headset-hook key press sent as a media-button broadcast resumes playback.
        player.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.mediaPlayer.isPlaying());
        // Two seconds of playback push the saved duration above 1000 ms.
        advance(2000);
        player.onBackPressed();
        // Back writes the path, folder, list index and duration; a normal player stores is3D as
        // false.
        PlaybackStore saved = new PlaybackStore(player);
        assertEquals(new File(CAMERA, "party.mp4").getPath(), saved.getPath());
        assertEquals("Camera", saved.getFolderName());
        assertEquals(1, saved.getPosition());
        assertTrue(saved.getDuration() > 1000);
        assertFalse(saved.is3D());
    }

    @Test
    public void viewIntentPlaysAndTheTimerButtonTogglesVr() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, viewIntent("3")).setup();
        VideoActivity player = controller.get();
        // Media store id 3 is lecture.mp4 in the stub store.
        assertEquals("lecture.mp4", text(player, R.id.toolbarName));
        // With a view intent the timer button carries the VR icon and switches VR on.
        assertEquals(R.drawable.vr_icon, image(player, R.id.timer));
        player.findViewById(R.id.timer).performClick();
        assertTrue(player.vrMode);
        // The surface's second child shows once VR is on.
        assertEquals(VISIBLE, player.videoSurface.getChildAt(1).getVisibility());
        player.moreOptionPopup(player.findViewById(R.id.moreOptions));
        // The timer option appears in the more-options popup instead.
        assertEquals(VISIBLE, popupOption(R.id.timerPopup).getVisibility());
        controller.pause();
        player.onBackPressed();
        // Nothing is saved after back for a player opened this way.
        assertTrue(new PlaybackStore(player).isEmpty());
        // An unknown id finishes the player with a toast.
        assertTrue(Robolectric.buildActivity(VideoActivity.class, viewIntent("99")).setup().get().isFinishing());
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
    }
}
