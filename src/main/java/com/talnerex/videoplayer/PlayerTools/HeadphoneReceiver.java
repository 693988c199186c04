/*
 * Broadcast receiver that keeps the player in step with headset events. An unplug pauses playback,
 * and a headset hook or play/pause key toggles it. Both paths go through togglePlay so that the
 * play button's icon always matches the player. setPlayer must be called before any broadcast
 * arrives, because onReceive uses the player directly.
 */
package com.talnerex.videoplayer.PlayerTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.talnerex.videoplayer.R;

/**
 * Pauses when the headphones are unplugged and toggles play/pause on the headset button.
 */
public class HeadphoneReceiver extends BroadcastReceiver {
    private MediaPlayer player;
    private ImageView playButton;

    public void setPlayer(MediaPlayer player, ImageView playButton) {
        this.player = player;
        this.playButton = playButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky plug state delivered on registration is not an unplug.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A state of 0 means unplugged. A player that is already paused is left alone, so an
            // unplug never starts playback.
            if (intent.getIntExtra("state", 0) == 0 && player.isPlaying()) {
                togglePlay();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down half of a press is handled, so one press toggles once and not
            // twice.
            if (key != null && key.getAction() == KeyEvent.ACTION_DOWN
                    && (key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK || key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                togglePlay();
            }
        }
    }

    /**
     * The icon shows the action the button will do next: play while paused, pause while playing.
     */
    private void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_play_circle);
        } else {
            player.start();
            playButton.setImageResource(R.drawable.ic_pause_circle);
        }
    }
}
