/*
 * Stores the last played video in the "playback" SharedPreferences so Resume can reopen it in the
 * right player at the right list position. Writers must call edit(), then the setters, then
 * save(). Getters read the preferences directly, so they reflect the last applied save. Paired
 * setters write the same key, and only keys that are put change, so values such as lock_attempts
 * survive saves that don't touch them.
 */
package com.talnerex.videoplayer.PlayerTools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last played video's state for Resume, kept in SharedPreferences. The two players name some
 * setters differently; each pair writes one stored value. The lock-try count is kept beside it and
 * survives every save.
 */
public class PlaybackStore {
    private final SharedPreferences preferences;
    /**
     * Null until edit() is called; every setter and save() uses it.
     */
    private SharedPreferences.Editor editor;

    public PlaybackStore(Context context) {
        preferences = context.getSharedPreferences("playback", Context.MODE_PRIVATE);
    }

    /** The preferences are read live; load is kept for callers that expect it. */
    public void load() {
    }

    public void edit() {
        editor = preferences.edit();
    }

    public void save() {
        // apply() writes in the background; getters on this instance see the new values as soon as
        // it returns.
        editor.apply();
    }

    public boolean isEmpty() {
        // Nothing has been saved until a path is stored.
        return getPath() == null;
    }

    public String getResumeMessage() {
        // A duration of 3725000 ms gives "Resume "name" from 1:02:05?".
        return "Resume \"" + preferences.getString("name", "") + "\" from "
                + TimeFormatter.formatTime(getDuration()) + "?";
    }

    public void setPlaying(boolean playing) {
        editor.putBoolean("playing", playing);
    }

    public void setFinished(boolean finished) {
        setPlaying(finished);
    }

    /** The 2D player saves false and the 3D player true: the player Resume opens. */
    public void setResumeEnabled(boolean is3D) {
        editor.putBoolean("3d", is3D);
    }

    public void setResumable(boolean is3D) {
        setResumeEnabled(is3D);
    }

    public boolean is3D() {
        // False (the 2D player) if nothing has been saved.
        return preferences.getBoolean("3d", false);
    }

    public void setVrMode(boolean vrMode) {
        editor.putBoolean("vr", vrMode);
    }

    public void setVrVideo(boolean vrMode) {
        setVrMode(vrMode);
    }

    public boolean isVrMode() {
        return preferences.getBoolean("vr", false);
    }

    public void setVideoName(String name) {
        editor.putString("name", name);
    }

    public void setVideoPath(String path) {
        editor.putString("path", path);
    }

    public String getPath() {
        return preferences.getString("path", null);
    }

    public void setFolderName(String folder) {
        editor.putString("folder", folder);
    }

    public String getFolderName() {
        return preferences.getString("folder", null);
    }

    public void setSortOrder(int sort) {
        editor.putInt("sort", sort);
    }

    public void setSortValue(int sort) {
        setSortOrder(sort);
    }

    public int getSortValue() {
        // Defaults to 1, the folder list sorted by name.
        return preferences.getInt("sort", 1);
    }

    public void setPosition(int position) {
        editor.putInt("position", position);
    }

    public int getPosition() {
        return preferences.getInt("position", 0);
    }

    public void setResumeDuration(int millis) {
        editor.putInt("duration", millis);
    }

    public int getDuration() {
        return preferences.getInt("duration", 0);
    }

    public void setSubtitleName(String path) {
        editor.putString("subtitle", path);
    }

    public void setSubtitlePath(String path) {
        setSubtitleName(path);
    }

    public String getSubtitlePath() {
        return preferences.getString("subtitle", "");
    }

    public void setLockAttempts(int attempts) {
        // Written only here, so the saves made for Resume don't reset it.
        editor.putInt("lock_attempts", attempts);
    }

    public int getLockAttempts() {
        return preferences.getInt("lock_attempts", 0);
    }
}
