/*
 * Stand-in for the 3D/VR video renderer library, under the names Video3DActivity calls. It draws
 * nothing: it hands the player a Surface to decode into, keeps the display, interaction and
 * projection modes and the pinch and anti-distortion flags it is given, passes taps on its view to
 * the gesture listener, and reports the motion interaction (1) as not supported on a device
 * without a gyroscope.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.a.a.b.a_2;
import com.a.a.b.h;

public class k {
    /** Motion interaction: needs a gyroscope. */
    public static final int INTERACTIVE_MOTION = 1;

    /** Told the Surface the video is to be decoded into. */
    public interface g {
        void a(Surface surface);
    }

    /** Told the code of an interaction mode the device cannot do. */
    public interface f {
        void a(int mode);
    }

    /** Told each tap on the view. */
    public interface e {
        void a(MotionEvent event);
    }

    /** The builder that k.c(activity) starts. */
    public static class a {
        private final k renderer;

        a() {
            renderer = new k();
        }

        /** The display mode: 101 one picture, 102 two side by side (VR). */
        public a a(int displayMode) {
            renderer.displayMode = displayMode;
            return this;
        }

        /** The interaction mode, 1-5: motion, touch, both, CBD motion, CBD motion and touch. */
        public a b(int interactionMode) {
            renderer.interactionMode = interactionMode;
            return this;
        }

        /** The projection mode, such as 207 fit or 201 sphere. */
        public a c(int projectionMode) {
            renderer.projectionMode = projectionMode;
            return this;
        }

        public a a(g surfaceListener) {
            renderer.surfaceListener = surfaceListener;
            return this;
        }

        public a a(f notSupportedListener) {
            renderer.notSupportedListener = notSupportedListener;
            return this;
        }

        public a a(e gestureListener) {
            renderer.gestureListener = gestureListener;
            return this;
        }

        /** The eye and camera settings: kept by the real renderer for drawing, unused here. */
        public a a(h camera) {
            return this;
        }

        /** The lens distortion settings: unused here, as nothing is drawn. */
        public a a(a_2 distortion) {
            return this;
        }

        public a a(boolean pinchEnabled) {
            renderer.pinchEnabled = pinchEnabled;
            return this;
        }

        public a b(boolean antiDistortion) {
            renderer.antiDistortion = antiDistortion;
            return this;
        }

        /** Builds the renderer on the view: taps go to the gesture listener, the Surface to its listener. */
        public k a(View view) {
            final k built = renderer;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && built.gestureListener != null) {
                        built.gestureListener.a(event);
                    }
                    return true;
                }
            });
            if (built.surfaceListener != null) {
                built.surfaceListener.a(new Surface(new SurfaceTexture(0)));
            }
            built.checkSupported(view.getContext());
            return built;
        }
    }

    private int displayMode, interactionMode, projectionMode;
    private boolean pinchEnabled, antiDistortion, resumed;
    private g surfaceListener;
    private f notSupportedListener;
    private e gestureListener;

    private k() {
    }

    public static a c(Activity activity) {
        return new a();
    }

    private void checkSupported(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (interactionMode == INTERACTIVE_MOTION && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null
                && notSupportedListener != null) {
            notSupportedListener.a(interactionMode);
        }
    }

    /** Anti-distortion on or off. */
    public boolean a() {
        return antiDistortion;
    }

    public void a(boolean antiDistortion) {
        this.antiDistortion = antiDistortion;
    }

    /** Pinch zoom on or off. */
    public boolean b() {
        return pinchEnabled;
    }

    public void c(boolean pinchEnabled) {
        this.pinchEnabled = pinchEnabled;
    }

    public void a(Context context, int interactionMode) {
        this.interactionMode = interactionMode;
        checkSupported(context);
    }

    public void b(Context context, int displayMode) {
        this.displayMode = displayMode;
    }

    public void c(Context context, int projectionMode) {
        this.projectionMode = projectionMode;
    }

    /** The video's size: the real renderer keeps its aspect ratio; nothing is drawn here. */
    public void a(int width, int height) {
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractionMode() {
        return interactionMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public boolean isResumed() {
        return resumed;
    }

    /** onResume */
    public void a(Context context) {
        resumed = true;
    }

    /** onPause */
    public void b(Context context) {
        resumed = false;
    }

    /** onDestroy */
    public void c() {
        resumed = false;
    }
}
