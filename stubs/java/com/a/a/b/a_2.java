/*
 * Stand-in for the 3D renderer's lens-distortion settings, under the name Video3DActivity calls;
 * the stand-in renderer draws nothing, so the values are not used.
 */
package com.a.a.b;

public class a_2 {
    public a_2 a(boolean defaultEnabled) {
        return this;
    }

    public a_2 a(float scale) {
        return this;
    }
}
