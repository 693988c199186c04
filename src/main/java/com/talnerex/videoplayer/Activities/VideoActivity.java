/*
 * Plays local videos full screen with a MediaPlayer that draws into a VideoSurface, started either
 * with extras that pick a row in a VideoDatabase list or with a content URI from another app.
 * initPlayer runs setup in a fixed order: bind views, read the source, register the headphone
 * receiver, prepare the player, start the progress and hide tasks, build the surface, set up the
 * volume and brightness bars, and look for an srt file beside the video. Clicks, seek bar changes
 * and timed text all come back to this activity, while onTouchEvent turns vertical drags into
 * brightness or volume steps and horizontal drags into 500 ms seeks. Next, Previous and completion
 * step videoPosition through the cursor and call restartPlayback, which reuses the same player and
 * surface. Position, resume time, VR flag and subtitle name go to PlaybackStore on pause, back and
 * destroy, except for launches from another app.
 */
package com.talnerex.videoplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerex.videoplayer.R;
import com.talnerex.videoplayer.PlayerTools.HeadphoneReceiver;
import com.talnerex.videoplayer.PlayerTools.PlaybackMenu;
import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.PlayerTools.SubtitleController;
import com.talnerex.videoplayer.PlayerTools.TimeFormatter;
import com.talnerex.videoplayer.PlayerTools.TouchGestureListener;
import com.talnerex.videoplayer.PlayerTools.VideoScaler;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.Views.SurfaceSettings;
import com.talnerex.videoplayer.Views.VideoSurface;

import java.io.File;
import java.util.ArrayList;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;

/**
 * The activity is its own listener for timed text, for clicks on every control and for all three
 * seek bars, so each callback branches on the view id.
 */
public class VideoActivity extends AppCompatActivity implements OnTimedTextListener, OnClickListener, OnSeekBarChangeListener {

    /**
     * Created in bindViews and reused for every video through reset; only releasePlayer and the
     * early exit in initPlayer set it to null, which is why onPause, onResume and the countdown
     * check for null.
     */
    MediaPlayer mediaPlayer;
    VideoSurface videoSurface;
    /**
     * Rebuilt by every prepareMediaPlayer from the prepared video's width and height, so scaling
     * calls made before the first prepare have no scaler.
     */
    VideoScaler videoScaler;
    SeekBar videoSeekBar;
    TextView primarySubtitleView;
    TextView secondarySubtitleView;
    GestureDetector gestureDetector;
    TouchGestureListener gestureListener;
    /**
     * Built with the screen height read in bindViews and both subtitle views; the more options
     * popup and the subtitle and VR toggles call into it.
     */
    SubtitleController subtitleSettings;
    PlaybackMenu playbackMenu;

    ImageView backButton;
    ImageView timerButton;
    ImageView audioTrackButton;
    ImageView subtitleButton;
    ImageView moreOptionsButton;
    ImageView screenshotPreview;
    ImageView lockScreenButton;
    ImageView previousVideoButton;
    ImageView playPauseButton;
    ImageView nextVideoButton;
    ImageView screenSizeButton;
    ImageView seekBarProgressImage;

    TextView toolbarTitle;
    TextView seekBarProgressText;
    TextView startTimeView;
    TextView endTimeView;

    LinearLayout actionControllerLayout;
    LinearLayout seekBarProgressLayout;
    LinearLayout toolbarLayout;
    LinearLayout videoControlsLayout;
    LinearLayout seekBarControlsLayout;
    LinearLayout subtitleControlsLayout;

    SeekBar volumeSeekBar;
    SeekBar brightnessSeekBar;

    AudioManager audioManager;

    FrameLayout videoContainer;
    FrameLayout toolbarContainer;
    FrameLayout lockedOverlay;

    /**
     * subtitleSourcePath is the path whose extension checkSubtitleFile swaps for .srt, and it
     * falls back to videoPath when the addSubPath extra is absent or empty; subtitleFilePath holds
     * the srt that was found.
     */
    String videoPath, videoName, folderName, subtitleSourcePath, subtitleFilePath;
    /**
     * Set only for ACTION_VIEW launches; it stops state from being saved and turns the toolbar
     * timer button into a VR toggle.
     */
    boolean launchedFromIntent = false;

    /**
     * Static, so the value is shared by every instance of this activity in the process; it decides
     * whether the system brightness mode is written on pause, resume and exit.
     */
    static boolean canWriteSettings = false;
    /**
     * videoPosition is the row index in videoCursor; resumeDuration is the last playback position
     * in milliseconds, refreshed each second by progressUpdater and reset to 0 for each new video.
     */
    int sortOrder, videoPosition, resumeDuration, screenWidth, screenHeight, videoWidth, videoHeight;
    /**
     * The names do not match the scaling in effect; go by the screenSize handler. From 0 it
     * applies stretch and moves to 1, or to 2 in VR. From 1 it applies best fit and returns to 0.
     * From 2 it applies VR best fit and moves to 1. So in VR a full cycle is 0, 2, 1, 0.
     */
    private int bestFitMode = 1, normalMode = 0, vrBestFitMode = 2, scaleMode = normalMode;


    /**
     * screenLocked comes from the lock button and lockedOut from the advanced lock option, and a
     * tap on the locked overlay clears both; wasPlaying decides whether onPause and onResume touch
     * the player; seekBarHidePending makes the next hideControlsTask hide only the progress popup.
     */
    boolean isResumeVideo = false, vrMode = false, subtitlesEnabled = false,
            screenLocked = false, controlsVisible, moreOptionsShowing = false, seekBarHidePending = false,
            lockedOut = false, orientationLocked = false, adjustingVertical = false, seekingHorizontal = false,
            adjustingBrightnessOrVolume = false, seekingGesture = false, subtitleFileExists = false, wasPlaying = true;

    /**
     * touchStart values stay fixed from ACTION_DOWN and decide the drag direction, while
     * lastTouchY moves each time a brightness or volume step is applied, so every step needs fresh
     * distance.
     */
    float touchStartX = 0, touchStartY = 0, lastTouchX = 0, lastTouchY = 0;
    /**
     * touchMoveCount counts the first MOVE events that are ignored before a drag is classified;
     * brightnessStep and volumeStep are pixel distances per step, worked out in
     * setUpVolumeAndBrightness.
     */
    int touchMoveCount = 0, maxVolume = 0, savedBrightnessMode = 0, brightnessLevel = 0,
            brightnessStep = 0, volumeLevel = 0, volumeStep = 0;

    HeadphoneReceiver headphoneReceiver;
    VideoDatabase db;
    /**
     * uiHandler runs progressUpdater once a second; controlsHandler runs hideControlsTask after
     * the short delays set by lock, back, unlock and scale changes.
     */
    Handler uiHandler, controlsHandler;
    Runnable progressUpdater, hideControlsTask;
    /**
     * Holds one row per video, from the database list chosen by sortOrder or from the media store
     * query for a URI launch; Next and completion compare videoPosition with its count.
     */
    Cursor videoCursor;

    /**
     * Stays empty unless refreshSubtitles attached a file, and restartPlayback clears it for each
     * new video, so only a subtitle attached to the current video is stored.
     */
    private String savedSubtitleName = "";

    /**
     * Opens the system screen where the user can let this package change system settings; the
     * result arrives in onActivityResult with request code 1. The target API is M because that
     * settings action needs API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), 1);
    }

    /*
      If srt file does not exist, forcefully disable subtitle settings,
      else load the srt file.
    */
    private void refreshSubtitles() {

        // Both views are cleared first so a caption left from an earlier load does not stay on
        // screen.
        primarySubtitleView.setText("");
        secondarySubtitleView.setText("");
        // Runs right after the subtitle button switched subtitles on, so a missing file undoes
        // that: views hidden, flag off and icon back to off.
        if (!subtitleFileExists) {
            Toast.makeText(VideoActivity.this, "Subtitle Not Found", Toast.LENGTH_SHORT).show();
            primarySubtitleView.setVisibility(View.GONE);
            if (vrMode)
                secondarySubtitleView.setVisibility(View.GONE);
            subtitlesEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
        } else {
            // Remembered so saveVideoState stores which file was attached.
            savedSubtitleName = subtitleFilePath;
            loadSubtitleFile(subtitleFilePath);
        }
    }

    /**
     * Reset player, reload info for current video and start playback immediately.
     */
    private void restartPlayback() {

        // reset takes the player back to idle, so prepareMediaPlayer can call setDataSource again
        // with the next path.
        mediaPlayer.reset();
        // The previous video's srt is forgotten and its subtitles are switched off.
        // checkSubtitleFile at the end only looks for a file next to the new video and leaves them
        // off.
        subtitleFileExists = false;
        savedSubtitleName = "";
        if (subtitlesEnabled) {
            primarySubtitleView.setVisibility(View.GONE);
            if (vrMode)
                secondarySubtitleView.setVisibility(View.GONE);
            subtitlesEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
            // The listener is removed here, and loadSubtitleFile sets it again when subtitles are
            // next switched on.
            mediaPlayer.setOnTimedTextListener(null);
        }
        // Only the first video of a resumed session seeks to the saved position; later ones start
        // at zero, and Previous counts from there.
        isResumeVideo = false;
        resumeDuration = 0;
        subtitleSourcePath = "";
        // Focus is given up between videos; onPrepared asks for it again when the new video
        // starts.
        abandonAudioFocus();
        // The pending update is removed before the new one is posted below; without this two
        // update loops would run side by side.
        uiHandler.removeCallbacks(progressUpdater);
        startTimeView.setText("00:00");
        endTimeView.setText("00:00");
        videoSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_pause_circle);
        // The new video starts playing once prepared, so onPause must pause it.
        wasPlaying = true;
        // subtitleSourcePath was just cleared, so loadCurrentVideoInfo sets it to the new
        // videoPath; it must run before prepareMediaPlayer, which reads videoPath.
        loadCurrentVideoInfo();
        prepareMediaPlayer();
        uiHandler.postDelayed(progressUpdater, 1000);
        // The same VideoSurface object is detached and attached again instead of building a new
        // one, so it keeps the VR flag it was made with.
        videoContainer.removeAllViews();
        videoContainer.addView(videoSurface);
        // A portrait orientation forced from the more options popup is dropped for the new video,
        // and the screen size is read again for scaling.
        if (orientationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            orientationLocked = false;
            Point point = getScreenSize();
            screenWidth = point.x;
            screenHeight = point.y;
        }
        // In VR the current scaleMode keeps its scaling, mapped as in the screenSize handler;
        // outside VR the new video gets best fit and the mode goes back to normal.
        if (vrMode) {
            if (scaleMode == bestFitMode) {
                videoScaler.applyVrBestFit(videoSurface, screenWidth, screenHeight);
            } else if (scaleMode == normalMode) {
                videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);
            } else if (scaleMode == vrBestFitMode) {
                videoScaler.applyStretch(videoSurface, screenWidth, screenHeight);
            }
        } else {
            videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);
            scaleMode = normalMode;
        }
        // Runs last, after subtitleSourcePath points at the new video, so the srt search uses the
        // new file name.
        checkSubtitleFile();
    }

    /*
    * Save the current playback state so that it can be resumed later.
    * */
    private void saveVideoState() {
        // Values are set between edit() and save(); playing and resume enabled are written as
        // false on every save, whatever the player is doing.
        PlaybackStore videoState = new PlaybackStore(VideoActivity.this);
        videoState.edit();
        videoState.setPlaying(false);
        videoState.setVrMode(vrMode);
        videoState.setVideoName(videoName);
        videoState.setVideoPath(videoPath);
        videoState.setFolderName(folderName);
        videoState.setSortOrder(sortOrder);
        videoState.setPosition(videoPosition);
        videoState.setResumeDuration(resumeDuration);
        videoState.setSubtitleName(savedSubtitleName);
        videoState.setResumeEnabled(false);
        videoState.save();
    }

    /**
     * The null check lets back, completion and onDestroy all call this in turn; only the first
     * call stops and releases the player. Removing progressUpdater first stops it from using the
     * player after release.
     */
    private void releasePlayer() {

        if (mediaPlayer != null) {
            uiHandler.removeCallbacks(progressUpdater);
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A null listener means changes in focus caused by other apps are not reported to this
     * activity.
     */
    private void requestAudioFocus() {

        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {

        audioManager.abandonAudioFocus(null);
    }

    /**
     * Scans in order and returns the index of the first track of the given type, or -1; for tracks
     * video, audio, timed text and type TIMEDTEXT the result is 2.
     */
    private int findTrackIndex(int trackType, MediaPlayer.TrackInfo[] trackInfoArr) {

        for (int i = 0; i < trackInfoArr.length; i++) {
            if (trackInfoArr[i].getTrackType() == trackType) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Add the srt file as timed text source, select its track, set the timed text listener
     * and switch subtitle button on.
     * */
    private void loadSubtitleFile(String subtitlePath) {
        // Timed text sources need API 16; on older versions nothing here runs and the views and
        // flags stay as the caller set them.
        Log.d("SubTrack", " str = " + subtitlePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // The srt becomes an extra track in getTrackInfo, and the first timed text track
                // in that list is selected.
                mediaPlayer.addTimedTextSource(subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                int indexOfText = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                if (indexOfText >= 0) {
                    mediaPlayer.selectTrack(indexOfText);
                    Log.d("SubTrack", " textTrackIndex = " + indexOfText);
                } else {
                    Log.w("test", "Cannot find text track!");
                }
                mediaPlayer.setOnTimedTextListener(this);
                subtitleButton.setImageResource(R.drawable.sub_on);
                subtitlesEnabled = true;
                primarySubtitleView.setVisibility(View.VISIBLE);
                if (vrMode)
                    secondarySubtitleView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Toast.makeText(VideoActivity.this, "Corrupt Srt File", Toast.LENGTH_SHORT).show();
                mediaPlayer.setOnTimedTextListener(null);
                primarySubtitleView.setVisibility(View.GONE);
                if (vrMode)
                    secondarySubtitleView.setVisibility(View.GONE);
                subtitlesEnabled = false;
                subtitleButton.setImageResource(R.drawable.sub_off);
            }
        }
    }

    /*
    * If launched with ACTION_VIEW (video played from external app), find out source
    *  of the video and directly play it. Else load video file from the extras of the intent.
    */
    private void initPlayer() {

        // Views are bound first because the source readers write to toolbarTitle and endTimeView,
        // and bindViews also creates the MediaPlayer.
        bindViews();
        setClickListeners();

        // Opened from another app there is no folder or sort order. The cursor comes from the
        // content URI, and the state is not saved on pause or exit.
        if (this.getIntent().getAction() == Intent.ACTION_VIEW) {
            launchedFromIntent = true;
            loadVideoFromUri();
        } else {
            readIntentExtras();
        }
        // A uri the media store doesn't hold has closed the screen, so nothing is played.
        if (isFinishing()) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // The receiver is handed the same player and play button that the click handler uses.
        registerHeadphoneReceiver();

        // Must come before setUpVideoSurface, which uses the videoScaler that this call creates.
        prepareMediaPlayer();

        // Creates uiHandler and controlsHandler, which restartPlayback and the lock handlers use
        // later.
        setUpHandlers();

        setUpVideoSurface();

        setUpVolumeAndBrightness();

        checkSubtitleFile();
    }

    /*
     * Bind all views for further usage.
     * */
    private void bindViews() {

        // Every view the handlers touch is looked up here once; other methods assume these fields
        // are set.
        videoContainer = findViewById(R.id.frameLayout);
        toolbarContainer = findViewById(R.id.toolbar);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        backButton = findViewById(R.id.backPressed);
        toolbarTitle = findViewById(R.id.toolbarName);
        timerButton = findViewById(R.id.timer);
        audioTrackButton = findViewById(R.id.multipleAudio);
        subtitleButton = findViewById(R.id.subtitle);
        moreOptionsButton = findViewById(R.id.moreOptions);
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        screenshotPreview = findViewById(R.id.screenshotPreview);
        subtitleControlsLayout = findViewById(R.id.subtitleControlsLayout);
        primarySubtitleView = findViewById(R.id.subtitleText1);
        secondarySubtitleView = findViewById(R.id.subtitleText2);
        videoControlsLayout = findViewById(R.id.videoControlsLayout);
        seekBarControlsLayout = findViewById(R.id.videoSeekBarControlsLayout);
        startTimeView = findViewById(R.id.startTime);
        videoSeekBar = findViewById(R.id.videoSeekBar);
        endTimeView = findViewById(R.id.endTime);
        actionControllerLayout = findViewById(R.id.actionControllerLayout);
        lockScreenButton = findViewById(R.id.lockScreen);
        previousVideoButton = findViewById(R.id.previousVideo);
        playPauseButton = findViewById(R.id.play);
        nextVideoButton = findViewById(R.id.nextVideo);
        screenSizeButton = findViewById(R.id.screenSize);
        seekBarProgressLayout = findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage = findViewById(R.id.seekBarProgressImage);
        seekBarProgressText = findViewById(R.id.seekBarProgress);
        lockedOverlay = findViewById(R.id.lockedFrameLayout);

        // The real screen size is read once here; rotation and restartPlayback read it again.
        Point point = getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;

        mediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The gesture listener is given this activity; onTouchEvent passes every event to the
        // detector built on it.
        gestureListener = new TouchGestureListener();
        gestureListener.setActivity(this);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Sized with the screen height known at this point, not the size read again after
        // rotation.
        subtitleSettings = new SubtitleController(VideoActivity.this, screenHeight, primarySubtitleView, secondarySubtitleView, subtitleControlsLayout);

        // Keeps the display on while the container is shown, on top of setScreenOnWhilePlaying set
        // on the player.
        videoContainer.setKeepScreenOn(true);

        playbackMenu = new PlaybackMenu();
        playbackMenu.setActivity(VideoActivity.this);

    }

    /*
     * Set click listeners on views which are intereacted by the user.
     * */
    private void setClickListeners() {

        // The locked overlay and the screenshot preview also get this listener, so a tap on them
        // unlocks the screen or closes the preview.
        actionControllerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        lockScreenButton.setOnClickListener(this);
        previousVideoButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        screenSizeButton.setOnClickListener(this);
        screenshotPreview.setOnClickListener(this);
        lockedOverlay.setOnClickListener(this);
    }

    /*
     * Read data sent with the intent, get the video which needs to be played and make a cursor in advance.
     * */
    private void readIntentExtras() {

        // Keys are folder_name, sort_val, position, isVRMode, addSubPath, isResumeVideo and
        // resumeVideoDuration.
        Intent receivedIntent = getIntent();
        folderName = receivedIntent.getStringExtra("folder_name");
        // Sort codes 1 to 4 read the folder by name, size, date and length, and 5 and 6 read the
        // All Videos and Movies lists. Any other value falls back to the plain folder list. The
        // default is 1.
        sortOrder = receivedIntent.getIntExtra("sort_val", 1);
        // Row index in whichever cursor the sort code selects below; the default 0 is the first
        // row.
        videoPosition = receivedIntent.getIntExtra("position", 0);
        vrMode = receivedIntent.getBooleanExtra("isVRMode", false);
        subtitleSourcePath = receivedIntent.getStringExtra("addSubPath");

        // The saved position is read only for a resumed session; otherwise resumeDuration stays 0
        // and no seek is made.
        isResumeVideo = receivedIntent.getBooleanExtra("isResumeVideo", false);
        if (isResumeVideo)
            resumeDuration = receivedIntent.getIntExtra("resumeVideoDuration", 0);

        // The database stays open with this cursor for the whole session and is closed in
        // onDestroy.
        db = new VideoDatabase(VideoActivity.this);
        db.open();
        if (sortOrder == 1) {
            videoCursor = db.getFolderVideosSorted(folderName, "name");
        } else if (sortOrder == 2) {
            videoCursor = db.getFolderVideosSorted(folderName, "size");
        } else if (sortOrder == 3) {
            videoCursor = db.getFolderVideosSorted(folderName, "date");
        } else if (sortOrder == 4) {
            videoCursor = db.getFolderVideosSorted(folderName, "length");
        } else if (sortOrder == 5) {
            videoCursor = db.getAllVideos();
        } else if (sortOrder == 6) {
            videoCursor = db.getRecentVideos();
        } else {
            videoCursor = db.getFolderVideos(folderName);
        }
        // Fills the title, end time and paths for the first video before prepareMediaPlayer runs.
        loadCurrentVideoInfo();
    }

    /**
     * Reads path, name and length from row videoPosition; the end time shows the stored length
     * until progressUpdater replaces it with the remaining time.
     */
    private void loadCurrentVideoInfo() {

        videoCursor.moveToPosition(videoPosition);
        videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));
        videoName = videoCursor.getString(videoCursor.getColumnIndex("name"));
        if (subtitleSourcePath == null || subtitleSourcePath.isEmpty()) {
            subtitleSourcePath = videoPath;
        }
        toolbarTitle.setText(videoName);
        endTimeView.setText(TimeFormatter.formatTime(videoCursor.getLong(videoCursor.getColumnIndex("length"))));
    }

    /*
     *    When video plays from an external app, we need to extract its file path and name using a projection.
     *    The "_data" column holds the file path, which is also used for the subtitle check. In case
     *    subtitleSourcePath is not specified, the video path is used to begin the search.
     * */
    private void loadVideoFromUri() {

        // The data URI of the ACTION_VIEW intent is queried through the content resolver for name,
        // file path and duration.
        Uri videoSource = this.getIntent().getData();

        String[] projection = new String[]{
                android.provider.MediaStore.Video.Media.DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.DURATION
        };

        videoCursor = getContentResolver().query(videoSource, projection, null, null, null);

        // With no row the screen finishes right away, and the isFinishing check in initPlayer
        // stops the rest of setup.
        if (videoCursor.moveToFirst()) {
            videoName = videoCursor.getString(videoCursor.getColumnIndex(projection[0]));
            videoPath = videoCursor.getString(videoCursor.getColumnIndex(projection[1]));
        } else {
            Toast.makeText(VideoActivity.this, "Video Not Found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.d("CursorCount", "CursorCount = " + videoCursor.getCount());
        if (subtitleSourcePath == null || subtitleSourcePath.isEmpty()) {
            subtitleSourcePath = videoPath;
        }
        toolbarTitle.setText(videoName);
        // The timer button shows the VR icon because for these launches its click toggles VR mode
        // instead of opening the timer dialog.
        timerButton.setImageResource(R.drawable.vr_icon);
        endTimeView.setText(TimeFormatter.formatTime(videoCursor.getLong(videoCursor.getColumnIndex(projection[2]))));
    }

    /*
    * Initialize media player with required parameters simultaneously   getting audio tracks
    * corresponding to current video. videoWidth and videoHeight are read after the player is prepared.
    * */
    private void prepareMediaPlayer() {

        // prepare blocks until the file is ready, so the track list and video size can be read
        // right after it in the same call.
        try {

            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            // Audio track indices are gathered only to warn when the file has none.
            android.media.MediaPlayer.TrackInfo[] trackInfoArr = mediaPlayer.getTrackInfo();
            ArrayList<Integer> audioTrackIndices = new ArrayList<>();
            for (int i = 0; i < trackInfoArr.length; i++) {
                if (trackInfoArr[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTrackIndices.add(i);
                }
            }
            if (audioTrackIndices.size() == 0) {
                Toast.makeText(VideoActivity.this, "Audio Not Supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VideoInfo", "VideoPath = " + videoPath);
            Log.d("VideoInfo", "VideoError = " + e.toString());
            Toast.makeText(VideoActivity.this, "Corrupt Video File", Toast.LENGTH_SHORT).show();
        }

        mediaPlayer.setScreenOnWhilePlaying(true);
        // Playback starts in onPrepared, which also sets the seek bar range to the duration in
        // milliseconds and takes audio focus.
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                videoSeekBar.setMax(mediaPlayer.getDuration());
                playPauseButton.setImageResource(R.drawable.ic_pause_circle);
                mediaPlayer.start();
                requestAudioFocus();
            }
        });
        // At the end of a video the next row plays; after the last row the player is released and
        // the screen closes. With 5 rows, finishing position 3 plays position 4, and finishing
        // position 4 closes.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    restartPlayback();
                } else {
                    releasePlayer();
                    finish();
                }
            }
        });
        // The scaler is rebuilt from the current video's dimensions, so each video is scaled for
        // its own size.
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        videoScaler = new VideoScaler(videoWidth, videoHeight);
        // Only a resumed session seeks to its saved millisecond position; restartPlayback clears
        // isResumeVideo before the next video.
        if (isResumeVideo) {
            mediaPlayer.seekTo(resumeDuration);
        }
    }

    /*
     *Register Media Receiver for callback while Audio Jack is plugged/unplugged and for main button of
     *headphone to toggle play/pause.
     * */
    private void registerHeadphoneReceiver() {

        // One receiver handles both headset plug and media button broadcasts; onDestroy
        // unregisters it.
        headphoneReceiver = new HeadphoneReceiver();
        headphoneReceiver.setPlayer(mediaPlayer, playPauseButton);
        registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    private void setUpHandlers() {

        // The overlay and controls start hidden; controlsVisible is still false, so the first tap
        // shows the controls.
        lockedOverlay.setVisibility(View.GONE);
        hideControls();

        uiHandler = new Handler();
        // Reposts itself every 1000 ms and skips updates while the duration is not positive. For a
        // 90000 ms video at 30000 ms, the start label shows the formatted 30000 and the end label
        // a minus sign with the formatted 60000.
        progressUpdater = new Runnable() {

            @Override
            public void run() {

                if (mediaPlayer.getDuration() > 0) {
                    videoSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    resumeDuration = mediaPlayer.getCurrentPosition();
                    startTimeView.setText(" " + TimeFormatter.formatTime(resumeDuration));
                    endTimeView.setText("-" + TimeFormatter.formatTime(mediaPlayer.getDuration() - resumeDuration) + " ");
                }
                uiHandler.postDelayed(this, 1000);
            }
        };
        uiHandler.postDelayed(progressUpdater, 1000);

        controlsHandler = new Handler();
        hideControlsTask = new Runnable() {

            @Override
            public void run() {

                // While locked the task only hides the overlay, so the controls stay hidden after
                // an unlock prompt.
                if (screenLocked || lockedOut) {
                    lockedOverlay.setVisibility(View.GONE);
                } else {
                    // After a scale change only the progress popup closes and its icon comes back,
                    // leaving the toolbar and controls as they were.
                    if (seekBarHidePending) {
                        seekBarProgressLayout.setVisibility(View.GONE);
                        seekBarProgressImage.setVisibility(View.VISIBLE);
                        seekBarHidePending = false;
                    } else {
                        hideControls();
                    }
                }
            }
        };
    }

    /**
     * The container is emptied first so only one surface is attached; the last argument marks a VR
     * surface.
     */
    private void setUpVideoSurface() {

        videoContainer.removeAllViews();

        if (vrMode) {
            videoSurface = new VideoSurface(this, mediaPlayer, true);
        } else {
            videoSurface = new VideoSurface(this, mediaPlayer, false);
        }
        videoContainer.addView(videoSurface);
        videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);

    }

    /**
     * Attaches listeners after the first setProgress calls; onProgressChanged acts on volume and
     * brightness changes even when they do not come from the user.
     */
    private void setUpVolumeAndBrightness() {

        videoSeekBar.setProgress(0);
        videoSeekBar.setOnSeekBarChangeListener(this);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With a 1080 pixel screen height and a maximum volume of 15, one volume step needs 1080 /
        // 21 = 51 pixels of drag.
        volumeStep = screenHeight / (maxVolume + 6);
        volumeSeekBar.setProgress(volumeLevel);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        brightnessSeekBar.setMax(255);
        try {
            // The mode is read without a default and may throw, in which case savedBrightnessMode
            // stays 0 and the level is not read either.
            savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightnessLevel = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        /*15 step is the increase or decrease in screen brightness on single swipe*/
        brightnessStep = screenHeight / ((255 / 15) + 6);
        brightnessSeekBar.setProgress(brightnessLevel);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * This method returns the actual screen size even when navigation bar is showing.
     */

    private Point getScreenSize() {

        // API 17 and up give the real size including the navigation bar; API 16 calls the raw size
        // methods by reflection; on older versions, or if reflection fails, the point stays 0 by
        // 0.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return point;
    }

    /**
     * The last dot decides the extension, so /sdcard/Movies/a.b.mp4 is checked as
     * /sdcard/Movies/a.b.srt; a file not found leaves the earlier state as it was.
     */
    private void checkSubtitleFile() {
        String subtitleFileName = null;
        int extensionPosition = subtitleSourcePath.lastIndexOf(".");
        if (extensionPosition > -1)
            subtitleFileName = subtitleSourcePath.substring(0, extensionPosition) + ".srt";
        System.out.println("Video Path" + subtitleFileName);
        // Without an extension there is no matching srt file name to check
        if (subtitleFileName == null)
            return;
        if (new File(subtitleFileName).exists()) {
            subtitleFilePath = subtitleFileName;
            // Only ever set to true here; restartPlayback clears it on every change of video.
            subtitleFileExists = true;
        }
    }

    /**
     * Shows the toolbar and video controls but not the volume or brightness bars, which only drag
     * gestures show.
     */
    private void showControls() {

        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides both side seek bars and the progress popup; actionControllerLayout and the
     * toolbar's inner layout are left as they are.
     */
    private void hideControls() {

        volumeSeekBar.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.GONE);
        videoControlsLayout.setVisibility(View.GONE);
        toolbarContainer.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Pauses now and resumes on its own after the given number of seconds, showing the countdown
     * in the progress popup.
     */
    public void startCountdownPause(int seconds) {

        mediaPlayer.pause();
        hideControls();
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        seekBarProgressImage.setVisibility(View.GONE);
        seekBarProgressText.setVisibility(View.VISIBLE);

        // Ticks once a second; integer division truncates, so 4999 ms left shows as 4 sec.
        new CountDownTimer(seconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                seekBarProgressText.setText("Time Left: " + millisUntilFinished / 1000 + " sec");
            }
            public void onFinish() {
                // The player may have been closed and released while the timer ran.
                if (mediaPlayer == null)
                    return;
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_circle);
                wasPlaying = true;
                seekBarProgressLayout.setVisibility(View.GONE);
                seekBarProgressImage.setVisibility(View.VISIBLE);
                // The controls were hidden when the countdown began, so the flag is reset to
                // match.
                controlsVisible = false;
            }
        }.start();
    }

    /**
     * Either hide or show controls on touch. If controls are hidden, on touching again make them visible. When lockedOut/screenLocked show the
     * locked overlay and schedule hiding it.
     */
    public void toggleControls() {

        // Immersive mode is set again on every tap because a swipe from the edge can bring the
        // system bars back.
        hideSystemUi();
        // While locked, a tap shows the overlay for one second; removing the pending task first
        // makes each tap restart that second.
        if (screenLocked || lockedOut) {
            lockedOverlay.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsTask);
            controlsHandler.postDelayed(hideControlsTask, 1000);
        } else if (controlsVisible) {
            toolbarContainer.setVisibility(View.GONE);
            videoControlsLayout.setVisibility(View.GONE);
            controlsVisible = false;
        } else {
            showControls();
            actionControllerLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
    }

    /**
     * Makes the screen immersive on API 19 and above.
     */
    public void hideSystemUi() {

        // Sticky immersive mode needs API 19; earlier versions rely on the full-screen window flag
        // set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * moreOptionsShowing alternates: one call builds and shows a popup, the next call takes the
     * dismiss branch. However the popup closes, the next call shows a new one.
     */
    public void moreOptionPopup(View anchorView) {

        // A popup view and window are built on every call, including calls that take the dismiss
        // branch.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_moreoptions, null);
        final PopupWindow popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The background drawable together with outside touch lets a tap outside close the popup,
        // which runs onDismiss and clears the flag.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                moreOptionsShowing = false;
            }
        });

        if (!moreOptionsShowing) {
            TextView rotateOption = popupView.findViewById(R.id.rotate);
            TextView subSettings = popupView.findViewById(R.id.subSettings);
            TextView screenShot = popupView.findViewById(R.id.screenshot);
            TextView timerOption = popupView.findViewById(R.id.timerPopup);

            // The timer is offered here only for URI launches, because there the toolbar timer
            // button toggles VR.
            if (launchedFromIntent) {
                timerOption.setVisibility(View.VISIBLE);
                timerOption.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        playbackMenu.showTimerDialog(VideoActivity.this);
                    }
                });
            }

            // Rotation is hidden in VR, where the surface stays landscape.
            if (vrMode) {
                rotateOption.setVisibility(View.GONE);
            }

            TextView advancedLockOption = popupView.findViewById(R.id.advanceLock);
            // Switches between sensor landscape and forced portrait, then reads the screen size
            // again and applies best fit with the new orientation flag.
            rotateOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (orientationLocked) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        orientationLocked = false;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        orientationLocked = true;
                    }
                    Point point = getScreenSize();
                    screenWidth = point.x;
                    screenHeight = point.y;
                    videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);
                    scaleMode = normalMode;
                }
            });

            subSettings.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    subtitleSettings.showSettings(vrMode);
                }
            });

            // The player is paused and the play icon shown before the frame is taken from the
            // current path and player.
            screenShot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_circle);
                    playbackMenu.takeScreenshot(VideoActivity.this, videoPath, mediaPlayer, screenshotPreview);
                }
            });

            // The attempt count is stored in PlaybackStore, so it carries across sessions. A
            // stored 0 becomes 1 and shows 2 try remaining; a stored 2 becomes 3 and shows 0 try
            // remaining; at 3 the lock is refused.
            advancedLockOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlaybackStore lockStore = new PlaybackStore(VideoActivity.this);
                    lockStore.load();
                    int attemptsUsed = lockStore.getLockAttempts();
                    if (attemptsUsed != 3) {
                        lockStore.edit();
                        lockStore.setLockAttempts(attemptsUsed + 1);
                        lockStore.save();
                        // Only an unlocked screen is locked here; the count above still goes up
                        // when already locked out.
                        if (!lockedOut) {
                            popup.dismiss();
                            lockedOut = true;
                            hideControls();
                            lockedOverlay.setVisibility(View.VISIBLE);
                            controlsHandler.removeCallbacks(hideControlsTask);
                            controlsHandler.postDelayed(hideControlsTask, 1500);
                        }
                        Toast.makeText(VideoActivity.this, (2 - attemptsUsed) + " try remaining", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(VideoActivity.this, "No tries remaining", Toast.LENGTH_SHORT).show();
                }
            });

            // The popup opens below the more options button that was passed in.
            popup.showAsDropDown(anchorView);
            moreOptionsShowing = true;
        } else {
            popup.dismiss();
            moreOptionsShowing = false;
        }
    }

    @Override
    public void onBackPressed() {

        // While locked, Back only shows the overlay for one second and leaves the screen open.
        if (screenLocked || lockedOut) {
            lockedOverlay.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsTask);
            controlsHandler.postDelayed(hideControlsTask, 1000);

        } else {
            // Leaving saves state for list launches, releases the player and puts back the
            // brightness mode read at startup when settings can be written.
            super.onBackPressed();
            if (!launchedFromIntent) {
                saveVideoState();
            }
            releasePlayer();
            if (canWriteSettings)
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        }
    }

    @Override
    public void onClick(View clickedView) {

        // Each case matches one of the ids given this listener in setClickListeners.
        switch (clickedView.getId()) {
            case R.id.backPressed:
                onBackPressed();
                break;
            // For URI launches this button toggles VR: the second subtitle view follows
            // subtitlesEnabled, SurfaceSettings gets the new flag, and best fit is applied again.
            case R.id.timer:
                if (launchedFromIntent) {
                    if (!vrMode) {
                        vrMode = true;
                        if (subtitlesEnabled) {
                            secondarySubtitleView.setVisibility(View.VISIBLE);
                            subtitleSettings.applyVrMode(vrMode);
                        }
                    } else {
                        vrMode = false;
                        if (subtitlesEnabled) {
                            secondarySubtitleView.setVisibility(View.GONE);
                        }
                    }
                    if (vrMode)
                        SurfaceSettings.setVrMode(true);
                    else
                        SurfaceSettings.setVrMode(false);
                    videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);
                    scaleMode = normalMode;
                } else {
                    playbackMenu.showTimerDialog(VideoActivity.this);
                }
                break;
            case R.id.multipleAudio:
                playbackMenu.showAudioTrackDialog(VideoActivity.this, mediaPlayer, screenWidth);
                break;
            // Switching on calls refreshSubtitles, which loads the srt or undoes the switch if no
            // file was found.
            case R.id.subtitle:
                if (subtitlesEnabled) {
                    subtitleButton.setImageResource(R.drawable.sub_off);
                    subtitlesEnabled = false;
                    primarySubtitleView.setVisibility(View.GONE);
                    if (vrMode)
                        secondarySubtitleView.setVisibility(View.GONE);
                } else {
                    subtitleButton.setImageResource(R.drawable.sub_on);
                    subtitlesEnabled = true;
                    primarySubtitleView.setVisibility(View.VISIBLE);
                    if (vrMode)
                        secondarySubtitleView.setVisibility(View.VISIBLE);
                    subtitleSettings.applyVrMode(vrMode);
                    refreshSubtitles();
                }
                break;
            case R.id.moreOptions:
                moreOptionPopup(clickedView);
                break;
            // A tap on the overlay while it shows clears both locks, cancels the pending hide and
            // brings the controls back.
            case R.id.lockedFrameLayout:
                if (lockedOut || screenLocked) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    lockedOverlay.setVisibility(View.GONE);
                    showControls();
                    screenLocked = false;
                    lockedOut = false;
                }
                break;
            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;
            // Locking hides the controls and shows the overlay for 1.5 seconds; a second press
            // while locked does nothing.
            case R.id.lockScreen:
                if (!screenLocked) {
                    screenLocked = true;
                    hideControls();
                    lockedOverlay.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, 1500);
                }
                break;
            // resumeDuration is refreshed each second, so under 2.5 seconds in, Previous goes to
            // the row before and later it restarts the current video. At 1800 ms on position 3 it
            // plays position 2; at 4000 ms it seeks to 0.
            case R.id.previousVideo:
                if (resumeDuration < 2500) {
                    if (videoPosition != 0) {
                        videoPosition--;
                        restartPlayback();
                    } else {
                        Toast.makeText(VideoActivity.this, "First Video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mediaPlayer.seekTo(0);
                }
                break;
            // Pausing also drops audio focus and clears wasPlaying, so onPause and onResume leave
            // a paused video alone.
            case R.id.play:
                if (mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    wasPlaying = false;
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_circle);
                    // With subtitles on, the player seeks to where it is and the timed text
                    // listener is set again before starting, as onResume does.
                    if (subtitlesEnabled) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        mediaPlayer.setOnTimedTextListener(this);
                    }
                    mediaPlayer.start();
                    requestAudioFocus();
                    wasPlaying = true;
                }
                break;
            // Stops at the last row with a toast, while completion on the last row closes the
            // screen instead.
            case R.id.nextVideo:
                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    restartPlayback();
                } else {
                    Toast.makeText(VideoActivity.this, "Last Video", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any pending hide is cancelled, the popup shows the name of the scaling applied, and
            // one second later hideControlsTask closes only the popup because seekBarHidePending
            // is set.
            case R.id.screenSize:
                controlsHandler.removeCallbacks(hideControlsTask);
                seekBarProgressLayout.setVisibility(View.VISIBLE);
                seekBarProgressImage.setVisibility(View.GONE);
                seekBarProgressText.setVisibility(View.VISIBLE);
                if (scaleMode == bestFitMode) {
                    seekBarProgressText.setText("BEST FIT");
                    scaleMode = normalMode;
                    videoScaler.applyBestFit(videoSurface, screenWidth, screenHeight, vrMode, orientationLocked);
                } else if (scaleMode == normalMode) {
                    seekBarProgressText.setText("STRETCH");
                    if (vrMode)
                        scaleMode = vrBestFitMode;
                    else
                        scaleMode = bestFitMode;
                    videoScaler.applyStretch(videoSurface, screenWidth, screenHeight);
                } else if (scaleMode == vrBestFitMode) {
                    seekBarProgressText.setText("VR BEST FIT");
                    scaleMode = bestFitMode;
                    videoScaler.applyVrBestFit(videoSurface, screenWidth, screenHeight);
                }
                seekBarHidePending = true;
                controlsHandler.postDelayed(hideControlsTask, 1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The full-screen window flag and system UI flags are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_video);
        // initPlayer runs on every path. Without write permission canWriteSettings stays false
        // until the settings screen returns with it granted, so until then the brightness mode is
        // not touched on pause, resume or exit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                requestWriteSettings();
                initPlayer();
            } else {
                canWriteSettings = true;
                initPlayer();
            }
        } else {
            canWriteSettings = true;
            initPlayer();
        }
    }

    /**
     * State is saved here as well, and releasePlayer does nothing if back or completion already
     * released the player.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (!launchedFromIntent) {
            saveVideoState();
        }
        releasePlayer();
        // An unknown uri closes the screen before the receiver is registered, and a launch from
        // another app opens no database.
        if (headphoneReceiver != null)
            unregisterReceiver(headphoneReceiver);
        // The cursor exists on every path that reaches here, including a URI that found no row.
        videoCursor.close();
        if (db != null)
            db.close();
    }

    /**
     * Acts only while the video was playing: the update loop stops, playback pauses, focus and
     * state are handled, and the brightness mode is put back. A video paused by the user saves
     * nothing here.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (mediaPlayer != null && wasPlaying) {
            uiHandler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();

            abandonAudioFocus();

            if (!launchedFromIntent) {
                saveVideoState();
            }
            if (canWriteSettings)
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        }
    }

    /**
     * The video bar acts only on user changes, so the updater's setProgress never seeks. Volume
     * and brightness act on every change, including setProgress from drag gestures, and this is
     * where those gestures take effect.
     */
    @Override
    public void onProgressChanged(SeekBar sBar, int changedValue, boolean fromUser) {
        /*
        * While a seek bar is moved apply the new value, and show it in the progress popup
        * to depict seeking, volume or brightness
        * */
        String label = null;
        int resourceValue = 0;
        boolean showSeekBar = false;
        switch (sBar.getId()) {
            case R.id.videoSeekBar:
                if (fromUser) {
                    mediaPlayer.seekTo(changedValue);
                    label = "Time " + TimeFormatter.formatTime(mediaPlayer.getCurrentPosition());
                    startTimeView.setText(" " + TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));
                    endTimeView.setText("-" + TimeFormatter.formatTime(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");
                }
                break;
            case R.id.volumeSeekBar:
                label = "" + changedValue;
                resourceValue = R.drawable.ic_volume;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, changedValue, 0);
                showSeekBar = true;
                break;
            case R.id.brightnessSeekBar:
                // Values are rounded down to a multiple of 15: a bar value of 200 gives level 13,
                // shown as 13 and written as brightness 195, so the label runs from 0 to 17.
                int brightnessVal = changedValue / 15;
                label = "" + brightnessVal;
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessVal * 15);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(VideoActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                resourceValue = R.drawable.ic_brightness;
                showSeekBar = true;
                break;
        }
        // The popup shows for user seeks and for every volume or brightness change; with no label
        // or icon set, a user seek shows only the time.
        if (fromUser || showSeekBar) {
            seekBarProgressImage.setImageResource(resourceValue);
            seekBarProgressText.setText(label);
            seekBarProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 1 is shared with the write settings screen; a grant here also turns on
     * canWriteSettings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canWriteSettings = true;
            }
        }
    }

    /**
     * Mirrors onPause for a video that was playing: the update loop restarts, focus is taken, the
     * subtitle listener is set again, playback resumes and the brightness mode is set to manual so
     * gesture brightness holds.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (mediaPlayer != null && wasPlaying) {
            uiHandler.postDelayed(progressUpdater, 1000);

            requestAudioFocus();

            if (subtitlesEnabled) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.setOnTimedTextListener(this);
            }
            mediaPlayer.start();
            hideSystemUi();
            if (canWriteSettings)
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    /**
     * Dragging the video bar hides the action buttons so the time popup is not covered.
     */
    @Override
    public void onStartTrackingTouch(SeekBar sBar) {

        seekBarProgressLayout.setVisibility(View.VISIBLE);
        if (sBar.getId() == R.id.videoSeekBar) {
            actionControllerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing the text stops an old seek time from showing the next time the popup opens.
     */
    @Override
    public void onStopTrackingTouch(SeekBar sBar) {

        seekBarProgressLayout.setVisibility(View.GONE);
        if (sBar.getId() == R.id.videoSeekBar) {
            actionControllerLayout.setVisibility(View.VISIBLE);
            seekBarProgressText.setText("");
        }
    }

    /**
     * A null TimedText marks the end of a caption and clears the text; in VR the same text goes to
     * the second view.
     */
    @Override
    public void onTimedText(MediaPlayer player, TimedText timedText) {

        if (timedText != null) {

            String subtitleText = timedText.getText();
            Log.d("SubtitleText", "" + subtitleText);
            primarySubtitleView.setText(subtitleText);
            if (vrMode)
                secondarySubtitleView.setText(subtitleText);
        } else {
            primarySubtitleView.setText("");
            if (vrMode)
                secondarySubtitleView.setText("");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event reaches the gesture detector first, so taps are handled there while drags
        // are handled below.
        this.gestureDetector.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event)) {

            /*On Action Down record the position of finger, check whether it is in same order as the 2nd x,y
            * when action move happens to let system properly track motion, then check increment or decrement
            * on same axis*/
            case MotionEvent.ACTION_DOWN:
                // Start and last positions are set together so the first step of a drag is
                // measured from the touch-down point.
                touchStartX = event.getX();
                touchStartY = event.getY();
                lastTouchX = touchStartX;
                lastTouchY = touchStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first two MOVE events only count up; from the third, the total movement
                // since touch-down decides the direction. A screen lock ignores all drags, while
                // lockedOut still allows horizontal seeking.
                if (touchMoveCount >= 2 && !screenLocked) {
                    float deltaX = touchStartX - event.getX();
                    float deltaY = touchStartY - event.getY();
                    /*For and All Horizontal and Vertical motion record 2nd x,y position and check if absolute y is
                    *more than x to enable vertical motion and prevent horizontal motion*/
                    if (Math.abs(deltaY) > Math.abs(deltaX) && !seekingHorizontal && !lockedOut) {
                        // Once a drag is vertical, adjustingVertical blocks horizontal seeking
                        // until ACTION_UP, and seekingHorizontal does the same the other way.
                        adjustingVertical = true;
                        float deltaVertical = lastTouchY - event.getY();
                        // The screen width decides which half the drag started in: left for
                        // brightness, right for volume.
                        /*Check on which half of screen motion is happening, and make a consistent increment/decrement in brightness or volume
                        * by diving the screen height by appropriate step. For brightness the step is height/23 and for volume the step
                        * is height/(max + 6).
                        *  */
                        if (touchStartX < screenWidth / 2) {
                            // Example with brightnessStep 46: a 50 pixel upward move since
                            // lastTouchY adds 15 and moves lastTouchY, so the next 15 needs
                            // another 46 pixels. The bound is checked before the step, so 255 can
                            // become 270; the bar keeps its progress within its range.
                            if ((deltaVertical >= brightnessStep) && (brightnessLevel <= 255)) {
                                lastTouchY = event.getY();
                                brightnessLevel += 15;
                            } else if ((deltaVertical <= -brightnessStep) && (brightnessLevel >= 0)) {
                                lastTouchY = event.getY();
                                brightnessLevel -= 15;
                            } else {
                                // Between steps the popup shows the brightness icon, and the text
                                // is set only when the level is beyond either end.
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_brightness);
                                if (brightnessLevel < 0)
                                    seekBarProgressText.setText("0");
                                if (brightnessLevel > 255)
                                    seekBarProgressText.setText("17");
                            }
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                            brightnessSeekBar.setProgress(brightnessLevel);
                            toolbarContainer.setVisibility(View.VISIBLE);
                            if (!controlsVisible)
                                toolbarLayout.setVisibility(View.GONE);
                            adjustingBrightnessOrVolume = true;
                        } else {
                            // Volume moves one unit per volumeStep pixels, and onProgressChanged
                            // applies the change when setProgress changes the bar.
                            if ((deltaVertical >= volumeStep) && (volumeLevel <= maxVolume)) {
                                lastTouchY = event.getY();
                                volumeLevel++;
                            } else if ((deltaVertical <= -volumeStep) && (volumeLevel >= 0)) {
                                lastTouchY = event.getY();
                                volumeLevel--;
                            } else {
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_volume);
                                if (volumeLevel < 0)
                                    seekBarProgressText.setText("0");
                                if (volumeLevel > maxVolume)
                                    seekBarProgressText.setText("" + maxVolume);
                            }
                            volumeSeekBar.setProgress(volumeLevel);
                            volumeSeekBar.setVisibility(View.VISIBLE);
                            toolbarContainer.setVisibility(View.VISIBLE);
                            if (!controlsVisible)
                                toolbarLayout.setVisibility(View.GONE);
                            adjustingBrightnessOrVolume = true;
                        }
                    }
                    /*For horizontal motion, check if aboslute of X is more than Y and the earlier motion was not vertical*/
                    if (Math.abs(deltaY) < Math.abs(deltaX) && !adjustingVertical) {
                        seekingHorizontal = true;
                        // lastTouchX is not moved during the drag, so this is the total leftward
                        // travel since touch-down. Below 50, including any rightward drag, each
                        // MOVE event skips 500 ms ahead; beyond 50 to the left, each goes back 500
                        // ms; exactly 50 does neither.
                        float deltaHorizontal = lastTouchX - event.getX();
                        if (deltaHorizontal < 50 && mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 100)) {
                            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 500);
                        }
                        if (deltaHorizontal > 50 && mediaPlayer.getCurrentPosition() > 100) {
                            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 500);
                        }
                        String displayTime = "Time " + TimeFormatter.formatTime(mediaPlayer.getCurrentPosition());
                        startTimeView.setText(" " + TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));
                        endTimeView.setText("-" + TimeFormatter.formatTime(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");
                        seekBarProgressLayout.setVisibility(View.VISIBLE);
                        seekBarProgressImage.setVisibility(View.GONE);
                        // With controls hidden or locked out, the controls layout is shown for the
                        // time labels but the action buttons are hidden.
                        if (!controlsVisible || lockedOut) {
                            videoControlsLayout.setVisibility(View.VISIBLE);
                            actionControllerLayout.setVisibility(View.GONE);
                        }
                        seekBarProgressText.setText(displayTime);
                        seekingGesture = true;
                    }
                } else {
                    touchMoveCount++;
                }
                break;

            /*Reset all motion from ACTION_MOVE including moveCount on ACTION_UP after finger has been removed*/

            case MotionEvent.ACTION_UP:
                // Lifting the finger resets the move count and both direction locks, so the next
                // drag is classified afresh.
                touchMoveCount = 0;
                seekingHorizontal = false;
                adjustingVertical = false;
                // After a brightness or volume drag, everything is hidden if controls were hidden;
                // otherwise only the side bars and popup are.
                if (adjustingBrightnessOrVolume) {
                    adjustingBrightnessOrVolume = false;
                    seekBarProgressText.setText("");
                    if (!controlsVisible)
                        hideControls();
                    else {
                        volumeSeekBar.setVisibility(View.GONE);
                        brightnessSeekBar.setVisibility(View.GONE);
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }
                }
                if (seekingGesture) {
                    seekingGesture = false;
                    seekBarProgressText.setText("");
                    seekBarProgressImage.setVisibility(View.VISIBLE);
                    if (!controlsVisible || lockedOut) {
                        actionControllerLayout.setVisibility(View.VISIBLE);
                        hideControls();
                    } else {
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // Other actions such as cancel or extra pointers go to the default handler and return
            // its result.
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The write-settings screen opened by requestWriteSettings returns here with request code 1.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The write settings screen gives no result data, so permission is checked again with
        // canWrite.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (Settings.System.canWrite(this)) {
                canWriteSettings = true;
            } else {
                Toast.makeText(this, "Allow permission to change brightness", Toast.LENGTH_SHORT).show();
                // If still not allowed, a runtime request follows with the same code 1, and its
                // answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
            }
        }
    }

}
