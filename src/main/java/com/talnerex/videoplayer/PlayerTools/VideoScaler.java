package com.talnerex.videoplayer.PlayerTools;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sizes the video view inside its FrameLayout for the screen-size modes. In VR mode the view holds
 * two pictures side by side, so each eye gets half the screen width.
 */
public class VideoScaler {
    private final int videoWidth, videoHeight;

    public VideoScaler(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /** The whole picture, as large as fits, keeping its aspect ratio. */
    public void applyBestFit(View view, int screenWidth, int screenHeight, boolean vrMode, boolean portrait) {
        int eyes = vrMode ? 2 : 1;
        scale(view, screenWidth / eyes, screenHeight, eyes, false);
    }

    /** The whole screen, whatever the aspect ratio. */
    public void applyStretch(View view, int screenWidth, int screenHeight) {
        setSize(view, screenWidth, screenHeight);
    }

    /** Each eye's half of the screen filled, keeping the aspect ratio; the overflow is cut off. */
    public void applyVrBestFit(View view, int screenWidth, int screenHeight) {
        scale(view, screenWidth / 2, screenHeight, 2, true);
    }

    private void scale(View view, int eyeWidth, int screenHeight, int eyes, boolean fill) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            setSize(view, eyeWidth * eyes, screenHeight);
            return;
        }
        float widthScale = (float) eyeWidth / videoWidth, heightScale = (float) screenHeight / videoHeight;
        float scale = fill ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        setSize(view, Math.round(videoWidth * scale) * eyes, Math.round(videoHeight * scale));
    }

    private void setSize(View view, int width, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
