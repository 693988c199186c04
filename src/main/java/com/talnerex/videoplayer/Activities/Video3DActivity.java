/*
 * Plays a local video through a MediaPlayer whose Surface comes from the callback given to
 * vrController, which is built on the GLSurfaceView. The screen adds a toolbar, a seek bar,
 * subtitles from a matching .srt file, stepping through a playlist, and a dialog for screen and
 * interaction modes. onCreate runs setUp, which takes the video either from a content uri in a
 * VIEW intent or from a database cursor chosen by intent extras. videoPosition indexes that
 * cursor, and resetPlayback reloads the same MediaPlayer object for a new row. A one-second
 * handler tick moves the seek bar and records resumeDuration, while a second handler hides the
 * controls or the lock overlay after a delay. On back, pause and destroy, the position, sort and
 * subtitle choice are written to PlaybackStore unless the launch came from a VIEW intent.
 */
package com.talnerex.videoplayer.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b.a_2;
import com.a.a.b.h;
import com.a.a.k;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.PlayerTools.HeadphoneReceiver;
import com.talnerex.videoplayer.PlayerTools.DisplayHelper;
import com.talnerex.videoplayer.PlayerTools.PlaybackStore;
import com.talnerex.videoplayer.PlayerTools.TimeFormatter;
import com.talnerex.videoplayer.PlayerTools.SubtitleController;
import com.talnerex.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own timed-text, click and seek bar listener, so onClick and
 * onProgressChanged tell their sources apart by view id.
 */
public class Video3DActivity extends AppCompatActivity implements MediaPlayer.OnTimedTextListener,View.OnClickListener, SeekBar.OnSeekBarChangeListener{


    /**
     * The eight screen-mode and five interaction-mode views are found only inside
     * showScreenSizeDialog, so they stay null until that dialog first opens; the highlight helpers
     * are called only from there.
     */
    private TextView dome180Option;
    private TextView dome230Option;

    private TextView fishEyeHorizontalOption;
    private TextView fishEyeVerticalOption;

    private TextView fitOption;
    private TextView fullOption;
    private TextView cropOption;
    private TextView sphereOption;


    //Touch, Motion, Motion and Touch, CBD's
    private TextView motionOption;
    private TextView touchOption;
    private TextView motionAndTouchOption;
    private TextView cbdMotionOption;
    private TextView cbdMotionAndTouchOption;


    //Controls Layout
    private FrameLayout toolbarFrame;
    private FrameLayout lockedFrameLayout;
    private LinearLayout toolbarLayout;
    private LinearLayout subtitleControlsLayout;
    private LinearLayout videoControlsLayout;
    private LinearLayout actionControllerLayout;
    private LinearLayout videoSeekBarControlsLayout;

    //Interfaces Controls Buttons
    private ImageView backPressedButton;
    private ImageView vrModeButton;
    private ImageView multipleAudioButton;
    private ImageView subtitleButton;
    private ImageView moreOptionsButton;
    private ImageView lockScreenButton;
    private ImageView previousVideoButton;
    private ImageView screenSizeButton;
    private ImageView playButton;
    private ImageView nextVideoButton;
    private ImageView screenshotPreview;

    //SeekBar Control Progress Layout
    private LinearLayout seekBarProgressLayout;
    private ImageView seekBarProgressImage;
    private TextView seekBarProgressText;

    private TextView toolbarName;
    private TextView subtitleText1;
    private TextView subtitleText2;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar videoSeekBar;

    /**
     * Created in bindViews and set to null by releasePlayer. onPause, onResume and the timer's
     * finish check for null, while the click and seek handlers use it directly.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private DisplayHelper displayHelper;
    private SubtitleController subtitleController;
    /**
     * Posts progressRunnable, which reposts itself every 1000 ms. initHandlers, resetPlayback and
     * onResume post it; releasePlayer, resetPlayback and onPause remove it.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Runs hideControlsRunnable after a delay. Every caller removes the pending run before
     * posting, so only the latest delay takes effect.
     */
    private Handler controlsHandler;
    private Runnable hideControlsRunnable;


    /**
     * Mirrors the subtitle button icon and the visibility of the subtitle text views; the play
     * button and onResume use it to decide whether to re-attach the timed-text listener.
     */
    private boolean subtitleEnabled = false;
    /**
     * While either lock flag is set, taps and back only flash lockedFrameLayout instead of showing
     * the controls or leaving; tapping that overlay clears both flags.
     */
    private boolean isScreenLocked = false;
    private boolean progressHidePending = false;
    private boolean isTouchLocked = false;
    /**
     * Set in setUp for ACTION_VIEW launches; it stops onBackPressed, onPause and onDestroy from
     * writing PlaybackStore.
     */
    private boolean openedFromIntent = false;
    /**
     * Flipped by toggleControls to decide whether a tap shows or hides the controls; the timer's
     * onFinish resets it to false.
     */
    private boolean controlsVisible = false;


    /**
     * Taken from DisplayHelper in bindViews; the width goes to the audio tracks dialog and the
     * height to SubtitleController.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Divider view that the more-options popup shows or hides, with dividerVisible holding the
     * current state.
     */
    private View middleView;

    private GLSurfaceView glSurfaceView;
    private k vrController;
    private HeadphoneReceiver headphoneReceiver;
    /**
     * Opened only on the extras path in readIntentExtras, so it stays null for VIEW launches;
     * onDestroy closes it.
     */
    private VideoDatabase database;

    private String videoPath;
    /**
     * Rows of the playlist. On the extras path the query depends on sortValue; on the VIEW path it
     * is the content resolver query for one uri. Next, Previous and completion keep videoPosition
     * between 0 and getCount()-1.
     */
    private Cursor videoCursor;
    /**
     * Row index into videoCursor, saved by savePlaybackState so a resume lands on the same row.
     */
    private int videoPosition;
    private String videoName;
    private String folderName;
    /**
     * Chooses the cursor query in readIntentExtras, defaulting to 1 when the extra is absent.
     */
    private int sortValue;
    /**
     * Starts true so the first onResume starts playback. Only the play button, the timer and a
     * change of video change it. onPause and onResume act only when it is true, so a video the user
     * paused stays paused and is not saved on pause.
     */
    private boolean isPlaying = true;
    /**
     * Set from the isResumeVideo extra; when true, prepareMediaPlayer seeks to resumeDuration.
     * resetPlayback clears it.
     */
    private boolean resumeVideo = false;
    /**
     * Playback position in milliseconds, refreshed by each progress tick. It drives the 2500 ms
     * Previous threshold and is the position saved to PlaybackStore.
     */
    private int resumeDuration;
    /**
     * Defaults to true for VIEW launches, but readIntentExtras overwrites it with the isVRMode
     * extra, which defaults to false; for example, an extras launch without that key starts in the
     * non-VR mode (101).
     */
    private boolean isVrMode = true;
    /**
     * Base path whose extension is swapped for .srt; when empty it falls back to videoPath.
     */
    String subtitleSourcePath;
    /**
     * Path of the .srt found by loadSubtitleFile; only meaningful while hasSubtitleFile is true.
     */
    String subtitlePath;
    boolean hasSubtitleFile = false;

    /**
     * Empty until showSubtitle finds a file; this is the subtitle path that savePlaybackState
     * stores.
     */
    private String selectedSubtitlePath="";

    //default screen size
    private int selectedScreenMode = 101;


    //default interaction mode (Motion), the one setUp3DSurface starts with
    private int selectedInteractionMode = 201;
    /**
     * Read by moreOptionPopup to label the divider item and toggled by that item's click.
     */
    private boolean dividerVisible = false;


    private void showControls(){
        // Only changes visibility; callers that track the visible state set controlsVisible
        // themselves.
        toolbarFrame.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }


    private void hideControls(){
        // Also hides the seek progress overlay, so a lock or timer started mid-drag leaves no
        // label behind. controlsVisible is left unchanged.
        videoControlsLayout.setVisibility(View.GONE);
        toolbarFrame.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }


    private void requestAudioFocus(){
        // No focus listener is passed, so focus changes from other apps are not reported back
        // here; abandonAudioFocus pairs with this on pause, reset and release.
        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }


    private void abandonAudioFocus(){
        audioManager.abandonAudioFocus(null);
    }


    private void savePlaybackState(){
        // Marks the entry as resumable and unfinished and stores folder, sort and position
        // together, so a resume can rebuild the same cursor. The VR flag is written as true for
        // this screen.
        PlaybackStore playbackStore = new PlaybackStore(this);
        playbackStore.edit();
        playbackStore.setFinished(false);
        playbackStore.setResumable(true);
        playbackStore.setVideoName(videoName);
        playbackStore.setVideoPath(videoPath);
        playbackStore.setFolderName(folderName);
        playbackStore.setSortValue(sortValue);
        playbackStore.setPosition(videoPosition);
        playbackStore.setResumeDuration(resumeDuration);
        playbackStore.setSubtitlePath(selectedSubtitlePath);
        playbackStore.setVrVideo(true);
        playbackStore.save();
    }


    private void releasePlayer(){//Releasing the MediaPlayer
        // The null check makes a second call harmless; for example, onBackPressed releases and
        // onDestroy later calls this again.
        if (mediaPlayer != null) {
            // The tick is removed first because it calls getDuration on mediaPlayer, which becomes
            // null two lines below.
            progressHandler.removeCallbacks(progressRunnable);//removing auto updating seekBar progress
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private int findTrackIndex(int type,MediaPlayer.TrackInfo[] trackInfos){
        // Returns the first index whose track type matches, or -1 when none does or the array is
        // empty; for example, tracks [video, audio, timed text] searched for timed text give 2.
        for (int i = 0; i < trackInfos.length; i++) {
            if (trackInfos[i].getTrackType() == type) {
                return i;
            }
        }
        return -1;
    }


    // 101-108: fit, full, crop, sphere, dome 180, dome 230, fisheye horizontal, fisheye vertical
    private void highlightScreenMode(int newMode, TextView view, int color, boolean setAlone){
        // Repaints the option of the currently stored mode with color, which the click handlers
        // pass as transparent black to unmark it. Unless setAlone is set, it then paints view with
        // the primary color and stores newMode. With setAlone the first two arguments are ignored,
        // so the dialog can mark the stored choice on open. For example, with crop (103) stored, a
        // click on sphere unmarks crop, marks sphere and stores 104. A stored value outside
        // 101-108 matches no case.
        switch (selectedScreenMode){
            case 101:
                fitOption.setBackgroundColor(color);
                break;
            case 102:
                fullOption.setBackgroundColor(color);
                break;
            case 103:
                cropOption.setBackgroundColor(color);
                break;
            case 104:
                sphereOption.setBackgroundColor(color);
                break;
            case 105:
                dome180Option.setBackgroundColor(color);
                break;
            case 106:
                dome230Option.setBackgroundColor(color);
                break;
            case 107:
                fishEyeHorizontalOption.setBackgroundColor(color);
                break;
            case 108:
                fishEyeVerticalOption.setBackgroundColor(color);
                break;
        }
        if (!setAlone){
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selectedScreenMode = newMode;
        }
    }


    private void addSubtitleTrack(String subPath){
        // Only runs on Jelly Bean and later; on older versions nothing is added and the flags set
        // by the caller stay as they are.
        Log.d("SubTrack"," str = "+subPath);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Each call adds another timed-text source to the player; findTrackIndex then
                // selects the first timed-text track it finds.
                mediaPlayer.addTimedTextSource(subPath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                int textTrackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                if (textTrackIndex >= 0) {
                    mediaPlayer.selectTrack(textTrackIndex);
                    Log.d("SubTrack", " textTrackIndex = " + textTrackIndex);
                } else {
                    Log.w("test", "Cannot find text track!");
                }
                // Cues arrive through onTimedText, which writes them into the one or two subtitle
                // views.
                mediaPlayer.setOnTimedTextListener(this);
                subtitleButton.setImageResource(R.drawable.sub_on);    //UI control
                subtitleEnabled = true;
                subtitleText1.setVisibility(View.VISIBLE);
                if (isVrMode)
                    subtitleText2.setVisibility(View.VISIBLE);   //UI control

            }
        }catch (Exception ec){
            Toast.makeText(Video3DActivity.this,"Corrupt Srt File",Toast.LENGTH_SHORT).show();
            mediaPlayer.setOnTimedTextListener(null);
            subtitleText1.setVisibility(View.GONE);
            if (isVrMode)
                subtitleText2.setVisibility(View.GONE);   // UI Control
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);    //UI Control
        }
    }


    // 201-205: motion, touch, motion and touch, CBD motion, CBD motion and touch
    private void highlightInteractionMode(int newMode, TextView view, int color, boolean setAlone){
        // Same contract as highlightScreenMode, applied to selectedInteractionMode.
        switch (selectedInteractionMode){
            // For example, with motion (201) stored, a click on touch unmarks motionOption, marks
            // touchOption and stores 202.
            case 201:
                motionOption.setBackgroundColor(color);
                break;
            case 202:
                touchOption.setBackgroundColor(color);
                break;
            case 203:
                motionAndTouchOption.setBackgroundColor(color);
                break;
            case 204:
                cbdMotionOption.setBackgroundColor(color);
                break;
            case 205:
                cbdMotionAndTouchOption.setBackgroundColor(color);
                break;
        }
        if (!setAlone){
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selectedInteractionMode = newMode;
        }
    }


    private void setUp(){
        // Order matters. bindViews creates the MediaPlayer and the text views that the intent
        // readers write to. The headphone receiver needs that player. The 3D surface must exist
        // before prepareMediaPlayer, whose size listener uses vrController. loadSubtitleFile needs
        // the subtitleSourcePath set by the intent step.
        bindViews();
        bindClickListeners();
        // A VIEW launch carries a content uri and no extras, so folderName, sortValue and
        // videoPosition keep their defaults and no database is opened.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())){
            openedFromIntent = true;
            loadVideoFromUri();
        }else {
            readIntentExtras();
        }
        registerHeadphoneReceiver();
        setUp3DSurface();
        // A uri the media store doesn't hold has closed the screen, so nothing is played.
        if (isFinishing()) {
            // The player is released directly because releasePlayer would call removeCallbacks on
            // progressHandler, which initHandlers has not created yet at this point.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        prepareMediaPlayer();
        initHandlers();
        initSeekBar();
        loadSubtitleFile();
    }


    private void bindViews(){
        middleView= findViewById(R.id.middle_view);
        glSurfaceView=findViewById(R.id.surfaceView);
        toolbarFrame = findViewById(R.id.toolbar);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        backPressedButton = findViewById(R.id.backPressed);
        toolbarName = findViewById(R.id.toolbarName);
        vrModeButton = findViewById(R.id.vr_mode);
        multipleAudioButton = findViewById(R.id.multipleAudio);
        subtitleButton = findViewById(R.id.subtitle);
        moreOptionsButton = findViewById(R.id.moreOptions);
        screenshotPreview = findViewById(R.id.screenshotPreview);
        subtitleControlsLayout = findViewById(R.id.subtitleControlsLayout);
        subtitleText1 = findViewById(R.id.subtitleText1);
        subtitleText2 = findViewById(R.id.subtitleText2);
        videoControlsLayout = findViewById(R.id.videoControlsLayout);
        videoSeekBarControlsLayout = findViewById(R.id.videoSeekBarControlsLayout);
        startTimeText = findViewById(R.id.startTime);
        videoSeekBar = findViewById(R.id.videoSeekBar);
        endTimeText = findViewById(R.id.endTime);
        actionControllerLayout = findViewById(R.id.actionControllerLayout);
        lockScreenButton = findViewById(R.id.lockScreen);
        previousVideoButton = findViewById(R.id.previousVideo);
        playButton = findViewById(R.id.play);
        nextVideoButton = findViewById(R.id.nextVideo);
        screenSizeButton = findViewById(R.id.screenSize);
        seekBarProgressLayout=findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage=findViewById(R.id.seekBarProgressImage);
        seekBarProgressText=findViewById(R.id.seekBarProgress);
        lockedFrameLayout=findViewById(R.id.lockedFrameLayout);

        // init is called before getScreenSize; the returned point gives the width and height used
        // later.
        displayHelper = new DisplayHelper();
        displayHelper.init(this);
        Point point = displayHelper.getScreenSize(this);//Finding Phone Screen Resolution
        screenWidth = point.x;
        screenHeight = point.y;
        // Created here, before registerHeadphoneReceiver and the surface callback, because both
        // take this object.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        subtitleController = new SubtitleController(this,screenHeight,subtitleText1,subtitleText2,subtitleControlsLayout);
        // Keeps the display awake for as long as the surface view is shown, paused or not.
        glSurfaceView.setKeepScreenOn(true);
    }


    private void bindClickListeners(){//Binding  Click Listeners
        // Every view shares the single onClick switch, so a new button needs both a listener here
        // and a case there.
        actionControllerLayout.setOnClickListener(this);
        backPressedButton.setOnClickListener(this);
        vrModeButton.setOnClickListener(this);
        multipleAudioButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        lockScreenButton.setOnClickListener(this);
        previousVideoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        screenSizeButton.setOnClickListener(this);
        screenshotPreview.setOnClickListener(this);
        lockedFrameLayout.setOnClickListener(this);

    }


    private void readIntentExtras(){//Reading extras passed with the intent
        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");
        // Defaults: sort 1 (name) and row 0 when the caller omits these extras.
        sortValue = intent.getIntExtra("sort_val",1);
        videoPosition = intent.getIntExtra("position",0);
        subtitleSourcePath = intent.getStringExtra("addSubPath");
        isVrMode = intent.getBooleanExtra("isVRMode",false);
        resumeVideo = intent.getBooleanExtra("isResumeVideo",false);
        if (resumeVideo){
            // Read only when the resume flag is set; otherwise resumeDuration stays 0 and playback
            // starts from the beginning.
            resumeDuration = intent.getIntExtra("resumeVideoDuration",0);
        }
        // Kept open because videoCursor reads from it for the whole session; onDestroy closes
        // both.
        database = new VideoDatabase(this);
        database.open();
        // Sort values: 1 name, 2 size, 3 date, 4 length, 5 all videos, 6 movies, and anything else
        // the folder unsorted. sortValue and folderName are saved by savePlaybackState, so a
        // resume rebuilds the same order and videoPosition still points at the same row.
        if (sortValue ==1){
            videoCursor = database.getFolderVideosSorted(folderName,"name");
        } else if (sortValue ==2){
            videoCursor = database.getFolderVideosSorted(folderName,"size");
        } else if (sortValue ==3){
            videoCursor = database.getFolderVideosSorted(folderName,"date");
        } else if (sortValue ==4){
            videoCursor = database.getFolderVideosSorted(folderName,"length");
        } else if (sortValue ==5){
            videoCursor = database.getAllVideos();
        } else if (sortValue ==6){
            videoCursor = database.getRecentVideos();
        } else {
            videoCursor = database.getFolderVideos(folderName);
        }
        loadCurrentVideo();
    }

    private void loadCurrentVideo(){
        // videoPosition must already be a valid row, which the Next, Previous and completion
        // bounds checks ensure.
        videoCursor.moveToPosition(videoPosition);
        videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));
        Log.d("ScreenSize","VideoPath = "+videoPath);
        Log.d("ScreenSize","SubPath = "+subtitleSourcePath);
        // An addSubPath extra is kept for the first video; only an empty or missing one falls back
        // to the video's own path.
        if (subtitleSourcePath == null || subtitleSourcePath.isEmpty()){
            subtitleSourcePath = videoPath;
        }
        videoName = videoCursor.getString(videoCursor.getColumnIndex("name"));
        toolbarName.setText(videoName);
        // The stored length gives the end label until the first tick replaces it with the
        // remaining time.
        endTimeText.setText(TimeFormatter.formatTime(videoCursor.getLong(videoCursor.getColumnIndex("length"))));
    }

    private void loadVideoFromUri(){
        Uri uri = getIntent().getData();
        // MediaStore column names for display name, file path and duration; the path is later
        // given straight to setDataSource.
        String[] projection = {"_display_name","_data","duration"};
        videoCursor =getContentResolver().query(uri,projection,null,null,null);
        // Only the first row is used. With no row, the toast is shown and finish is called; setUp
        // then sees isFinishing and stops before preparing.
        if (videoCursor.moveToFirst()){
            videoName = videoCursor.getString(videoCursor.getColumnIndex(projection[0]));
            videoPath = videoCursor.getString(videoCursor.getColumnIndex(projection[1]));
        }else {
            Toast.makeText(this,"Video Not Found",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (subtitleSourcePath == null||subtitleSourcePath.isEmpty()){
            subtitleSourcePath = videoPath;
        }
        Log.d("CursorCount","CursorCount = "+videoCursor.getCount());
        toolbarName.setText(videoName);
        // The duration is read from the same first row the cursor is still on.
        endTimeText.setText(TimeFormatter.formatTime(videoCursor.getLong(videoCursor.getColumnIndex(projection[2]))));
    }

    private void setUp3DSurface(){
        Log.d("SetMediaPlayer","set3DSurface");
        // 102: stereo display in VR mode, else 101; 1: motion interaction, 207: fit projection
        vrController = k.c(this).a(
                isVrMode ? 102 : 101).b(1)
                .a(new k.g() {
                    @Override
                    public void a(Surface surface) {

                        Log.d("SetMediaPlayer","setMediaPLayerSurface");
                        // The Surface handed to this callback becomes the MediaPlayer's output, so
                        // frames reach the GL view only after it arrives.
                        mediaPlayer.setSurface(surface);
                    }
                })
                .a(new k.f() {
                    @Override
                    public void a(int errorCode) {

                        String errorString;

                        // Code 1 gets its own message; any other code is shown as a raw number.
                        if (errorCode == 1) {
                            errorString = "MOTION NotSupported Try CBD_MOTION";
                        } else {
                            errorString = "onNotSupport:" + String.valueOf(errorCode);
                        }
                        Toast.makeText(Video3DActivity.this, errorString, Toast.LENGTH_SHORT).show();
                    }
                }).a(new h().b(0.5F)
        .a(8.0F).c(0.6F))
                .a(true)
                .a(new k.e() {
                    @Override
                    public void a(MotionEvent event) {

                        // Taps on the 3D view toggle the player controls.
                        toggleControls();
                        Log.d("TouchEvent3D","Action = "+event.getAction());
                        Log.d("TouchEvent3D","Action = "+event.toString());
                    }
                })
                .c(207)
                .a(new a_2()
                        .a(false)
                        .a(0.9F))
                .b(true).a(
                (View) this.findViewById(R.id.surfaceView));

        vrController.a(true);
    }


    private void prepareMediaPlayer(){
        try {
            // Failures in setDataSource or prepare are printed and shown, as in VideoActivity; the
            // listeners below are attached either way.
            mediaPlayer.setDataSource(videoPath);
            // prepare is synchronous, so the track list below is read from a prepared player.
            mediaPlayer.prepare();
            requestAudioFocus();
            // Counts audio tracks only to warn; with zero tracks playback still goes ahead without
            // sound.
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            List<Integer> audioIndex = new ArrayList<>();
            for (int i = 0;i<trackInfo.length;i++){
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
                    audioIndex.add(i);
                }
            }
            if (audioIndex.size()==0) {
                Toast.makeText(Video3DActivity.this, "Audio Not Supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Video3DActivity.this, "Corrupt Video File", Toast.LENGTH_SHORT).show();
        }
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Passes each new video width and height on to vrController.
                vrController.a(width, height);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                Log.d("SetMediaPlayer","onPrepared");
                // The seek bar's maximum equals the duration in milliseconds, so a bar value can
                // be passed to seekTo as is.
                videoSeekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // For example, with 3 rows and position 1 the player moves to row 2; at row 2 it
                // releases and closes the screen.
                if (videoPosition < videoCursor.getCount()-1){
                    videoPosition++;
                    resetPlayback();
                }else {
                    releasePlayer();
                    finish();
                }
            }
        });
        if (resumeVideo){
            // Seeks right after prepare to the saved resume position.
            mediaPlayer.seekTo(resumeDuration);
        }
    }

    private void registerHeadphoneReceiver(){
        headphoneReceiver = new HeadphoneReceiver();
        // The receiver holds this MediaPlayer object; resetPlayback reuses the object through
        // reset, so the reference still fits after a change of video.
        headphoneReceiver.setPlayer(mediaPlayer,playButton);
        // The same receiver is registered for both actions, and onDestroy unregisters it once.
        registerReceiver(headphoneReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(headphoneReceiver,new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    private void initHandlers(){    //Initialize Handler for auto seekBar update and controls showing & hiding
        progressHandler=new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Before a positive duration is known only the repost happens. For example, with
                // duration 60000 and position 15000 the bar goes to 15000 and the end label shows
                // 45000 ms remaining.
                if (mediaPlayer.getDuration()>0){
                    videoSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    resumeDuration = mediaPlayer.getCurrentPosition();
                    startTimeText.setText(" "+TimeFormatter.formatTime(resumeDuration));
                    endTimeText.setText("-"+TimeFormatter.formatTime(mediaPlayer.getDuration() - resumeDuration)+" ");

                }
                // Reposts itself every second until one of the removeCallbacks calls stops it.
                progressHandler.postDelayed(this,1000);
            }
        };
        progressHandler.postDelayed(progressRunnable,1000);   //Initializing it for first time
        controlsHandler = new Handler();
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                // While locked, only the overlay is hidden. Otherwise a pending progress hide
                // closes just the progress label; if none is pending, the controls are hidden.
                if (isScreenLocked||isTouchLocked) {
                    lockedFrameLayout.setVisibility(View.GONE);
                } else {
                    if (progressHidePending) {
                        seekBarProgressLayout.setVisibility(View.GONE);
                        seekBarProgressImage.setVisibility(View.VISIBLE);
                        progressHidePending = false;
                    } else {
                        hideControls();
                    }
                }
            }
        };
    }
    private void initSeekBar(){
        videoSeekBar.setProgress(0);
        // The activity is the listener, so a drag reaches onProgressChanged with fromUser set.
        videoSeekBar.setOnSeekBarChangeListener(this);
    }

    // look for a .srt file with the same name as the source and remember its path
    private void loadSubtitleFile(){
        String subLocation = null;
        // lastIndexOf finds the extension dot, for example /videos/movie.mp4 gives
        // /videos/movie.srt. With no dot, no lookup is made. hasSubtitleFile is only ever set true
        // here, and resetPlayback clears it on every change of video.
        int index = subtitleSourcePath.lastIndexOf(".");
        if (index > -1){ //some extension exists
            subLocation = subtitleSourcePath.substring(0,index)+".srt";
        }
        System.out.println("Video Path"+subLocation);
        // The file must exist at this moment; if not, hasSubtitleFile keeps its previous value.
        if (subLocation != null && new File(subLocation).exists()){
            subtitlePath = subLocation;
            hasSubtitleFile = true;
        }
    }

    private void showSubtitle(){
        // Both views are cleared first so no cue from an earlier track stays on screen.
        subtitleText1.setText("");  //setting subTrack text blank
        subtitleText2.setText("");
        // With no file, the flags that onClick has just turned on are reversed and the button goes
        // back to the off icon.
        if (!hasSubtitleFile){
            Toast.makeText(Video3DActivity.this,"Subtitle Not Found",Toast.LENGTH_SHORT).show();
            subtitleText1.setVisibility(View.GONE);                     //UI Conntrol
            if (isVrMode)
                subtitleText2.setVisibility(View.GONE);                 //UI Control
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);    //UI Control
        }else {
            // Recorded before the track is added so savePlaybackState keeps the path; a failed add
            // leaves it set.
            selectedSubtitlePath = subtitlePath;
            addSubtitleTrack(subtitlePath);
        }
    }



    private void resetPlayback(){  //setting UI and reloading MediaPlayer
        // reset returns the same player object to idle so setDataSource can be called again while
        // the headphone receiver keeps its reference.
        mediaPlayer.reset();
        // The previous video's .srt is forgotten, and its subtitles are switched off.
        hasSubtitleFile = false;
        selectedSubtitlePath = "";
        if (subtitleEnabled) {
            subtitleText1.setVisibility(View.GONE);
            if (isVrMode)
                subtitleText2.setVisibility(View.GONE);
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
            mediaPlayer.setOnTimedTextListener(null);
        }
        // Clearing subtitleSourcePath makes loadCurrentVideo fall back to the new video's own path,
        // so the .srt lookup follows the new video instead of the addSubPath extra.
        subtitleSourcePath = "";
        // Cleared before prepareMediaPlayer so only the first video of a resumed session seeks to
        // resumeDuration; later ones start at 0, and Previous counts from there.
        resumeVideo = false;
        resumeDuration = 0;
        // Focus is released here and requested again by prepareMediaPlayer for the new file.
        abandonAudioFocus();
        progressHandler.removeCallbacks(progressRunnable);
        startTimeText.setText("00:00");
        endTimeText.setText("00:00");
        videoSeekBar.setProgress(0);
        // The pause icon is shown because the new video starts once prepared.
        playButton.setImageResource(R.drawable.ic_pause_circle);
        // The new video starts playing once prepared, so onPause must pause it.
        isPlaying = true;
        // loadCurrentVideo runs first because it sets the videoPath that prepareMediaPlayer opens
        // and the subtitleSourcePath that loadSubtitleFile reads.
        loadCurrentVideo();
        prepareMediaPlayer();
        progressHandler.postDelayed(progressRunnable,1000);
        loadSubtitleFile();
    }



    private void showScreenSizeDialog(){
        // A new dialog is built on each open, and the option fields are rebound to its views, so
        // the highlight helpers paint only the latest dialog.
        Dialog screenSizeDialog = new Dialog(this);
        screenSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenSizeDialog.setContentView(R.layout.dialog_3d_mode);
        screenSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44000000")));
        CheckBox enablePinch = screenSizeDialog.findViewById(R.id.enable_pinch);
        CheckBox enableAntiDistortion = screenSizeDialog.findViewById(R.id.enable_anti_distortion);
        fitOption = screenSizeDialog.findViewById(R.id.fit);
        fullOption = screenSizeDialog.findViewById(R.id.full);
        cropOption = screenSizeDialog.findViewById(R.id.crop);
        sphereOption = screenSizeDialog.findViewById(R.id.sphere);
        dome180Option = screenSizeDialog.findViewById(R.id.dome_180);
        dome230Option = screenSizeDialog.findViewById(R.id.dome_230);
        fishEyeHorizontalOption = screenSizeDialog.findViewById(R.id.fish_eye_hz);
        fishEyeVerticalOption = screenSizeDialog.findViewById(R.id.fish_eye_vt);
        motionOption = screenSizeDialog.findViewById(R.id.motion);
        touchOption = screenSizeDialog.findViewById(R.id.touch);
        motionAndTouchOption = screenSizeDialog.findViewById(R.id.motion_and_touch);
        cbdMotionOption = screenSizeDialog.findViewById(R.id.cbd_motion);
        cbdMotionAndTouchOption = screenSizeDialog.findViewById(R.id.cbd_motion_and_touch);

        // The checkboxes start as the layout sets them and are unchecked when vrController.b() or
        // vrController.a() returns false.
        if (!vrController.b()){
            enablePinch.setChecked(false);
        }
        if (!vrController.a()){
            enableAntiDistortion.setChecked(false);
        }
        // With setAlone true, only the stored screen mode and interaction mode options are painted
        // primary; the 101, 202 and view arguments are not used.
        highlightScreenMode(101,fitOption,getResources().getColor(R.color.colorPrimary),true);
        highlightInteractionMode(202,touchOption,getResources().getColor(R.color.colorPrimary),true);
        enablePinch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches pass the checkbox state straight to vrController.c.
                if (isChecked){
                    vrController.c(true);
                }else {
                    vrController.c(false);
                }
            }
        });
        enableAntiDistortion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    vrController.a(true);
                }else {
                    vrController.a(false);
                }
            }
        });
        // Fit, full and crop each uncheck pinch and switch to touch (202). Sphere, both domes and
        // both fisheyes check pinch and switch to motion and touch (203).
        fitOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this, 207);
                highlightScreenMode(101,fitOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(false);
                // setChecked fires the pinch listener when the state changes, which passes the
                // same value to vrController.c again.
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this,2);
                highlightInteractionMode(202,touchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 202;

            }
        });

        fullOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this, 209);
                highlightScreenMode(102,fullOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(false);
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this,2);
                highlightInteractionMode(202,touchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 202;
            }
        });

        cropOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this, 208);
                highlightScreenMode(103,cropOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(false);
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this,2);
                highlightInteractionMode(202,touchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 202;

            }
        });

        sphereOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this, 201);
                highlightScreenMode(104,sphereOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 203;

            }
        });

        dome180Option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this,202);
                highlightScreenMode(105,dome180Option,getResources().getColor(R.color.transparent_black),false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 203;
            }
        });

        dome230Option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this,203);
                highlightScreenMode(106,dome230Option,getResources().getColor(R.color.transparent_black),false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 203;

            }
        });

        fishEyeHorizontalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this,210);
                highlightScreenMode(107,fishEyeHorizontalOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 203;
            }
        });

        fishEyeVerticalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.c(Video3DActivity.this,211);
                highlightScreenMode(108,fishEyeVerticalOption,getResources().getColor(R.color.transparent_black),false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
                selectedInteractionMode = 203;
            }
        });

        // The five interaction options change only the interaction mode; the stored screen mode
        // and the pinch checkbox stay as they are.
        motionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.a(Video3DActivity.this,1);
                highlightInteractionMode(201,motionOption,getResources().getColor(R.color.transparent_black),false);
            }
        });

        touchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.a(Video3DActivity.this,2);
                highlightInteractionMode(202,touchOption,getResources().getColor(R.color.transparent_black),false);
            }
        });

        motionAndTouchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.a(Video3DActivity.this,3);
                highlightInteractionMode(203,motionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
            }
        });

        cbdMotionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.a(Video3DActivity.this,4);
                highlightInteractionMode(204,cbdMotionOption,getResources().getColor(R.color.transparent_black),false);
            }
        });

        cbdMotionAndTouchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrController.a(Video3DActivity.this,5);
                highlightInteractionMode(205,cbdMotionAndTouchOption,getResources().getColor(R.color.transparent_black),false);
            }
        });


        // Shown only after every listener is attached.
        screenSizeDialog.show();
    }

    /**
     * Pauses at once and counts down in whole seconds on the progress label, then resumes and
     * marks the video as playing.
     */
    public void pauseWithTimer(int seconds){


        mediaPlayer.pause();
        hideControls();
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        seekBarProgressImage.setVisibility(View.GONE);
        seekBarProgressText.setVisibility(View.VISIBLE);
        // The duration is seconds times 1000 ms with a 1000 ms tick; for example, 30 seconds
        // counts down from about 30 in the label.
        new CountDownTimer(seconds*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seekBarProgressText.setText("Time Left: "+millisUntilFinished/1000+" sec");
            }

            @Override
            public void onFinish() {
                // The player may have been closed and released while the timer ran.
                if (mediaPlayer == null)
                    return;
                // Seeks in place before start, the same step the play button takes when subtitles
                // are on.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                isPlaying = true;
                seekBarProgressLayout.setVisibility(View.GONE);
                seekBarProgressImage.setVisibility(View.VISIBLE);
                controlsVisible = false;
            }
        }.start();
    }

    public void toggleControls(){
        // Each tap hides the system bars again, since immersive sticky mode lets them reappear
        // after a swipe.
        hideSystemUi();
        if (isScreenLocked||isTouchLocked) {
            // While locked, a tap shows only the unlock overlay, which hideControlsRunnable hides
            // after 1000 ms.
            lockedFrameLayout.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsRunnable);
            controlsHandler.postDelayed(hideControlsRunnable, 1000);
        } else {
            if (controlsVisible){
                toolbarFrame.setVisibility(View.GONE);
                videoControlsLayout.setVisibility(View.GONE);
                controlsVisible = false;
            }else {
                showControls();
                actionControllerLayout.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
        }
    }
    public void hideSystemUi(){
        // Immersive sticky flags exist from KitKat on; older versions keep the bars set in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void moreOptionPopup(View v){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup is inflated anew on each open, so its labels reflect the current state.
        View popupView = layoutInflater.inflate(R.layout.dialog_moreoptions,null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        TextView rotate = popupView.findViewById(R.id.rotate);
        TextView subSettings = popupView.findViewById(R.id.subSettings);
        TextView screenshot = popupView.findViewById(R.id.screenshot);
        TextView timerPopup = popupView.findViewById(R.id.timerPopup);
        TextView advanceLock=popupView.findViewById(R.id.advanceLock);
        final TextView showDivider = popupView.findViewById(R.id.show_divider);
        if (dividerVisible){
            showDivider.setText("Hide Divider");
        }else {
            showDivider.setText("Show Divider");
        }
        // Rotate and advanced lock are hidden on this screen, and the timer item is shown.
        advanceLock.setVisibility(View.GONE);
        rotate.setVisibility(View.GONE);
        timerPopup.setVisibility(View.VISIBLE);
        timerPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The timer dialog lives in DisplayHelper and is given this activity.
                displayHelper.showTimerDialog(Video3DActivity.this);
            }
        });
        subSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                subtitleController.showSettings(isVrMode);
            }
        });
        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The player is paused and the play icon shown before the screenshot, which
                // receives the video path, the player and the preview view.
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_circle);
                displayHelper.takeScreenshot(Video3DActivity.this,videoPath,mediaPlayer,screenshotPreview);

            }
        });
        showDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips dividerVisible, middleView and the item label together so the next popup
                // opens with matching text.
                if (dividerVisible){
                    dividerVisible = false;
                    middleView.setVisibility(View.GONE);
                    showDivider.setText("Show Divider");
                }else {
                    dividerVisible = true;
                    middleView.setVisibility(View.VISIBLE);
                    showDivider.setText("Hide Divider");
                }
            }
        });
        popupWindow.showAsDropDown(v);
    }




    //----------------------------------------------------------------------------------------------
    //---------------------------- LIFE CYCLE OF ACTIVITY ------------------------------------------
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // While locked, back only flashes the unlock overlay for 1000 ms and does not leave.
        if (isScreenLocked||isTouchLocked){
            lockedFrameLayout.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsRunnable);
            controlsHandler.postDelayed(hideControlsRunnable,1000);
        }else {
            // State is saved and the player released after super returns. onDestroy later saves
            // again and finds the player already null.
            super.onBackPressed();
            // State is saved before the player is released. VIEW intent launches skip the save
            // here, in onDestroy and in onPause.
            if (!openedFromIntent){
                savePlaybackState();
            }
            releasePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backPressed:
                onBackPressed();
                break;
            case R.id.multipleAudio:
                // The audio track choice is handled by DisplayHelper with the live player and the
                // screen width.
                displayHelper.showAudioTracksDialog(this,mediaPlayer,screenWidth);
                break;
            case R.id.subtitle:
                // Turning subtitles off only hides the views and changes the icon; the timed-text
                // track and listener stay attached.
                if (subtitleEnabled) {
                    subtitleButton.setImageResource(R.drawable.sub_off);
                    subtitleEnabled = false;
                    subtitleText1.setVisibility(View.GONE);
                    if (isVrMode)
                        subtitleText2.setVisibility(View.GONE);
                } else {
                    subtitleButton.setImageResource(R.drawable.sub_on);
                    subtitleEnabled = true;
                    subtitleText1.setVisibility(View.VISIBLE);
                    if (isVrMode)
                        subtitleText2.setVisibility(View.VISIBLE);
                    // The VR layout is applied before showSubtitle, which may switch everything
                    // back off when no .srt exists.
                    subtitleController.applyVrMode(isVrMode);
                    showSubtitle();
                }
                break;
            case R.id.moreOptions:
                moreOptionPopup(v);
                break;
            case R.id.lockedFrameLayout:
                // A tap on the overlay clears both locks and shows the controls again.
                if (isScreenLocked||isTouchLocked) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    lockedFrameLayout.setVisibility(View.GONE);
                    showControls();
                    isScreenLocked = false;
                    isTouchLocked = false;
                }
                break;
            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;
            case R.id.lockScreen:
                // A second tap while locked does nothing; the overlay hides after 1500 ms.
                if (!isScreenLocked) {
                    isScreenLocked = true;
                    hideControls();
                    lockedFrameLayout.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable,1500);
                }
                break;
            case R.id.previousVideo:
                // Within the first 2500 ms the button steps back one video; later it restarts the
                // current one. For example, at 1800 ms on row 3 it loads row 2; at 40000 ms it
                // seeks to 0. resumeDuration is updated once a second, so the check can lag by up
                // to a second.
                if (resumeDuration < 2500) {
                    if (videoPosition != 0) {
                        videoPosition--;
                        resetPlayback();
                    } else {
                        Toast.makeText(Video3DActivity.this, "First Video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mediaPlayer.seekTo(0);
                }
                break;
            case R.id.play:
                // Decided by the player's own state rather than the isPlaying field.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    // With isPlaying false, onPause and onResume leave a user-paused video alone.
                    isPlaying = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_circle);
                    if (subtitleEnabled){
                        // With subtitles on, the player seeks in place and re-attaches the
                        // timed-text listener before it starts.
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        mediaPlayer.setOnTimedTextListener(this);
                    }
                    mediaPlayer.start();
                    requestAudioFocus();
                    isPlaying = true;
                }
                break;
            case R.id.nextVideo:
                // For example, with 5 rows, row 4 is the last and shows the toast instead of
                // advancing.
                if (videoPosition < videoCursor.getCount()-1){
                    videoPosition++;
                    resetPlayback();
                }else {
                    Toast.makeText(Video3DActivity.this,"Last Video",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.screenSize:
                showScreenSizeDialog();
                break;
            case R.id.vr_mode:
                // VR mode toggles between 101 and 102 for vrController.b and tints the button on
                // Lollipop and later. Only the second subtitle view follows the mode; the first
                // one is unchanged.
                if (isVrMode) {
                    isVrMode = false;
                    vrController.b(this, 101);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        vrModeButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.transparent)));
                    if (subtitleEnabled){
                        subtitleText2.setVisibility(View.GONE);
                    }
                }
                else {
                    isVrMode = true;
                    vrController.b(this, 102);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        vrModeButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_seekbar)));
                    if (subtitleEnabled) {
                        subtitleText2.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen and immersive flags are set before the layout is inflated, and setUp runs
        // last because it needs the layout's views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_video3d);
        setUp();
    }

    @Override
    protected void onDestroy() {
        // vrController.c() runs before the activity's own teardown.
        vrController.c();
        super.onDestroy();
        if (!openedFromIntent){
            savePlaybackState();
        }
        releasePlayer();
        // Matches the registrations made in registerHeadphoneReceiver.
        unregisterReceiver(headphoneReceiver);
        videoCursor.close();
        // A launch from another app opens no database.
        if (database != null)
            database.close();
    }


    @Override
    protected void onPause() {
        Log.d("SetMediaPlayer","onPause");
        super.onPause();
        // Only a playing video has its tick removed, is paused and, unless opened from another
        // app, is saved. onResume restarts under the same isPlaying condition.
        vrController.b(this);
        // A null player means releasePlayer already ran, for example after back or the last
        // video's completion.
        if (mediaPlayer!=null){
            Log.d("SetMediaPlayer","onPauseMediaNull");
            if (isPlaying){
                Log.d("SetMediaPlayer","onPauseMediaIsPLaying");
                progressHandler.removeCallbacks(progressRunnable);
                mediaPlayer.pause();
                abandonAudioFocus();
                // Only a playing, non-VIEW session is saved here; a paused one was not changed
                // since its last save.
                if (!openedFromIntent){
                    savePlaybackState();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int seekBarValue, boolean fromUser) {
        String label = null;
        switch (seekBar.getId()){
            case R.id.videoSeekBar:
                // Only drags seek the player. The tick's setProgress arrives with fromUser false,
                // so it never triggers a seek of its own.
                if (fromUser){
                    mediaPlayer.seekTo(seekBarValue);
                    label = "Time "+TimeFormatter.formatTime(mediaPlayer.getCurrentPosition());
                    startTimeText.setText(" "+TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));
                    endTimeText.setText("-"+TimeFormatter.formatTime(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())+" ");
                }
                break;
        }
        if (fromUser) {
            // Resource 0 clears the progress image so the label shows only the time text.
            seekBarProgressImage.setImageResource(0);
            seekBarProgressText.setText(label);
            seekBarProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        Log.d("SetMediaPlayer","onResume");
        super.onResume();
        // vrController.a(this) is the counterpart of vrController.b(this) in onPause.
        vrController.a(this);
        if (mediaPlayer!=null){
            Log.d("SetMediaPlayer","onResumeMediaNull");
            // The first onResume after onCreate starts playback because isPlaying starts true.
            if (isPlaying){
                Log.d("SetMediaPlayer","onResumeMediaIsPLaying");
                progressHandler.postDelayed(progressRunnable,1000);
                requestAudioFocus();
                // With subtitles on, the player seeks in place and re-attaches the timed-text
                // listener before it starts, as the play button does.
                if (subtitleEnabled){
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    mediaPlayer.setOnTimedTextListener(this);
                }
                mediaPlayer.start();
                hideSystemUi();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The progress label appears while dragging; INVISIBLE hides the action buttons but keeps
        // their space, so the layout does not shift.
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        if (seekBar.getId()==R.id.videoSeekBar)
            actionControllerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label is hidden and its text cleared when the drag ends.
        seekBarProgressLayout.setVisibility(View.GONE);
        if (seekBar.getId()==R.id.videoSeekBar) {
            actionControllerLayout.setVisibility(View.VISIBLE);
            seekBarProgressText.setText("");
        }

    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {

        // A null TimedText ends the current cue, so both views are cleared. The second view is
        // written only in VR mode, where it is visible.
        if (text!=null){
            String textStr = text.getText();
            subtitleText1.setText(textStr);
            if (isVrMode)
                subtitleText2.setText(textStr);
        }else {
            subtitleText1.setText("");
            if (isVrMode)
                subtitleText2.setText("");
        }
    }
}
