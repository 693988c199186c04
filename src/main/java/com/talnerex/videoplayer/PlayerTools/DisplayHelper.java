/*
 * Reuses PlaybackMenu's dialogs for the 3D player. The sleep timer's pause is sent to
 * Video3DActivity through pauseWithTimer instead of VideoActivity. init must be called before the
 * timer dialog is used; setActivity is not needed here because pauseFor is overridden.
 */
package com.talnerex.videoplayer.PlayerTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;

import com.talnerex.videoplayer.Activities.Video3DActivity;

/**
 * The 3D player's dialogs: PlaybackMenu's, with the timer pausing through pauseWithTimer.
 */
public class DisplayHelper extends PlaybackMenu {
    private Video3DActivity activity;

    public void init(Video3DActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void pauseFor(int seconds) {
        // Called with the seconds of the chosen timer entry, for example 300 for "5 min".
        activity.pauseWithTimer(seconds);
    }

    /** The real screen size, navigation bar included. */
    public Point getScreenSize(Activity activity) {
        Point point = new Point();
        // getRealSize includes the system decorations, unlike getSize.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    public void showAudioTracksDialog(Context context, MediaPlayer player, int screenWidth) {
        showAudioTrackDialog(context, player, screenWidth);
    }
}
