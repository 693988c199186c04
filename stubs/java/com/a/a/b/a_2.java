/*
 * Stand-in for the 3D renderer's lens-distortion settings, under the name Video3DActivity calls;
 * the stand-in renderer draws nothing, so the values are only kept.
 */
package com.a.a.b;

public class a_2 {
    private boolean defaultEnabled;
    private float scale;

    public a_2 a(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
        return this;
    }

    public a_2 a(float scale) {
        this.scale = scale;
        return this;
    }
}
