package com.talnerex.videoplayer.PlayerTools;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talnerex.videoplayer.Activities.VideoActivity;

/**
 * A tap on the 2D player toggles its controls; drags are handled by the activity itself.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    private VideoActivity activity;

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControls();
        return true;
    }
}
