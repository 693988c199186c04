/*
 * The 2D player's picture, laid out as two equal-weight halves of a horizontal LinearLayout. The
 * MediaPlayer renders into the left TextureView once its SurfaceTexture is available. In VR mode,
 * each updated frame is copied as a bitmap into the right ImageView. Outside VR mode that view is
 * GONE, so the TextureView takes the whole width. Each new instance registers itself in
 * SurfaceSettings, so VR can be toggled from elsewhere.
 */
package com.talnerex.videoplayer.Views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The 2D player's picture. The MediaPlayer draws into the left TextureView; in VR mode each new
 * frame is copied into the right view too, so the picture shows twice side by side.
 */
public class VideoSurface extends LinearLayout implements TextureView.SurfaceTextureListener {
    private final MediaPlayer player;
    private final TextureView picture;
    private final ImageView secondEye;

    public VideoSurface(Context context, MediaPlayer player, boolean vrMode) {
        super(context);
        this.player = player;
        picture = new TextureView(context);
        picture.setSurfaceTextureListener(this);
        secondEye = new ImageView(context);
        // FIT_XY stretches the copied frame to fill its half, matching the left view's size.
        secondEye.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(picture, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(secondEye, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Called after both views are added, because it changes the second view's visibility.
        setVrMode(vrMode);
        // The newest surface replaces any earlier one in this shared static field.
        SurfaceSettings.surface = this;
    }

    public void setVrMode(boolean vrMode) {
        // Visibility is the only VR state kept; isVrMode reads it back.
        secondEye.setVisibility(vrMode ? View.VISIBLE : View.GONE);
    }

    public boolean isVrMode() {
        return secondEye.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The player has no output until this runs, so the picture only appears once the texture
        // exists.
        player.setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (isVrMode()) {
            // getBitmap copies the whole frame each time one arrives, but only while VR mode is
            // on.
            secondEye.setImageBitmap(picture.getBitmap());
        }
    }
}
