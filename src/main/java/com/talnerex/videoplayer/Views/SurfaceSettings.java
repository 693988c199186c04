package com.talnerex.videoplayer.Views;

/**
 * Switches the VideoSurface now on screen between one picture and two side by side.
 */
public class SurfaceSettings {
    static VideoSurface surface;

    public static void setVrMode(boolean vrMode) {
        if (surface != null) {
            surface.setVrMode(vrMode);
        }
    }
}
