/*
 * Stand-in for the 3D renderer's camera settings, under the name Video3DActivity calls; the
 * stand-in renderer draws nothing, so the values are only kept.
 */
package com.a.a.b;

public class h {
    private float eyeDistance, fieldOfView, nearScale;

    public h a(float fieldOfView) {
        this.fieldOfView = fieldOfView;
        return this;
    }

    public h b(float eyeDistance) {
        this.eyeDistance = eyeDistance;
        return this;
    }

    public h c(float nearScale) {
        this.nearScale = nearScale;
        return this;
    }
}
