/*
 * Builds the players' shared dialogs: a sleep timer, an audio-track chooser and a screenshot of
 * the current frame. The timer maps the chosen label to seconds and passes them to pauseFor. By
 * default pauseFor calls VideoActivity, and DisplayHelper overrides it to call the 3D player. The
 * audio chooser selects tracks by their index in the full track list. The screenshot method
 * decodes the current frame from the file, writes it as a PNG to the app's pictures folder, and
 * shows it in the preview.
 */
package com.talnerex.videoplayer.PlayerTools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnerex.videoplayer.Activities.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The players' dialogs: the sleep timer, the audio-track choice and the screenshot of the current
 * frame. DisplayHelper serves the 3D player with the same code.
 */
public class PlaybackMenu {
    /**
     * Parallel to TIMER_SECONDS: "5 min" is index 2, which is 300 seconds.
     */
    private static final String[] TIMER_LABELS = {"30 sec", "1 min", "5 min", "10 min", "30 min"};
    private static final int[] TIMER_SECONDS = {30, 60, 300, 600, 1800};
    /**
     * Used only by the default pauseFor, so setActivity must be called first by any caller that
     * keeps that default.
     */
    private VideoActivity activity;

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    /** Pauses the player for the chosen time; it resumes by itself when the time is up. */
    public void showTimerDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Sleep Timer")
                .setItems(TIMER_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pauseFor(TIMER_SECONDS[which]);
                    }
                })
                .show();
    }

    protected void pauseFor(int seconds) {
        activity.startCountdownPause(seconds);
    }

    /** Lists the video's audio tracks; the chosen one is selected in the player. */
    public void showAudioTrackDialog(Context context, final MediaPlayer player, int screenWidth) {
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        final List<Integer> audioTracks = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                // Keeps the index from the full track list, because selectTrack needs that index
                // and not the audio-only one.
                audioTracks.add(i);
                // Labels count audio tracks only: tracks [video, audio, audio] give "Track 1" for
                // index 1 and "Track 2" for index 2.
                labels.add("Track " + audioTracks.size() + " (" + tracks[i].getLanguage() + ")");
            }
        }
        if (audioTracks.isEmpty()) {
            Toast.makeText(context, "No Audio Tracks", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Audio Tracks")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        player.selectTrack(audioTracks.get(which));
                    }
                })
                .show();
        // Set after show(), when the dialog has a window; the dialog gets half the screen width.
        dialog.getWindow().setLayout(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Saves the frame at the current position as a PNG and shows it in the preview. */
    public void takeScreenshot(Context context, String videoPath, MediaPlayer player, ImageView preview) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        // The name joins the video's file name and the position in milliseconds, so shots of
        // different moments do not collide.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                new File(videoPath).getName() + "_" + player.getCurrentPosition() + ".png");
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so a position of 12000 ms becomes 12000000.
            // OPTION_CLOSEST picks the nearest frame, not the nearest sync frame.
            frame = retriever.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Screenshot Failed", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        preview.setImageBitmap(frame);
        preview.setVisibility(View.VISIBLE);
        Toast.makeText(context, "Screenshot saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
    }
}
