/*
 * Runs the app under Robolectric over a folder of videos named by the "videos" system property,
 * then reports what the first screen shows in two ways: each visible non-empty text printed in
 * layout order, and the whole window rendered to a PNG. The native graphics mode lets the decor
 * view draw real pixels into the bitmap.
 */
package com.talnerex.videoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerex.videoplayer.host.Launcher;
import com.talnerex.videoplayer.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app launched in Robolectric over the videos of -Dvideos (README), its screen
 * printed and written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Without -Dvideos the property is null, and the File constructor throws
        // NullPointerException before anything launches.
        MediaStoreProvider.install(new File(System.getProperty("videos")));
        Activity activity = Launcher.launch();
        Launcher.answerPermissions(activity, true);
        View window = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(window);
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to " + png.getAbsolutePath());
    }

    /** Every visible text on the screen, in layout order. */
    private static void print(View view) {
        // Skipping a non-visible view also skips all its children, so text inside a hidden or gone
        // container never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
