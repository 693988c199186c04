package com.talnerex.videoplayer.PlayerTools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text size and colour of the subtitle views, chosen in a settings dialog and kept for later
 * videos. In VR mode the two views (weighted halves of the layout) show one cue for each eye, at half
 * the size.
 */
public class SubtitleController {
    private static final String[] OPTIONS = {"Small", "Medium", "Large", "White", "Yellow", "Green"};
    private static final int[] SIZE_DIVISORS = {30, 22, 16};
    private static final int[] COLORS = {Color.WHITE, Color.YELLOW, Color.GREEN};

    private final Context context;
    private final int screenHeight;
    private final TextView primary, secondary;
    private final SharedPreferences preferences;

    public SubtitleController(Context context, int screenHeight, TextView primary, TextView secondary, LinearLayout layout) {
        this.context = context;
        this.screenHeight = screenHeight;
        this.primary = primary;
        this.secondary = secondary;
        preferences = context.getSharedPreferences("subtitles", Context.MODE_PRIVATE);
    }

    public void showSettings(final boolean vrMode) {
        new AlertDialog.Builder(context)
                .setTitle("Subtitle Settings")
                .setItems(OPTIONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String key = which < SIZE_DIVISORS.length ? "size" : "color";
                        preferences.edit().putInt(key, which % SIZE_DIVISORS.length).apply();
                        applyVrMode(vrMode);
                    }
                })
                .show();
    }

    /** Applies the kept size and colour, halved in VR mode where each view has half the width. */
    public void applyVrMode(boolean vrMode) {
        float size = (float) screenHeight / SIZE_DIVISORS[preferences.getInt("size", 1)] / (vrMode ? 2 : 1);
        int color = COLORS[preferences.getInt("color", 0)];
        for (TextView view : new TextView[]{primary, secondary}) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            view.setTextColor(color);
        }
    }
}
