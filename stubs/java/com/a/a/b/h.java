/*
 * Stand-in for the 3D renderer's camera settings, under the name Video3DActivity calls; the
 * stand-in renderer draws nothing, so the values are not used.
 */
package com.a.a.b;

public class h {
    public h a(float fieldOfView) {
        return this;
    }

    public h b(float eyeDistance) {
        return this;
    }

    public h c(float nearScale) {
        return this;
    }
}
