/*
 * Fire and forget: each call makes its own MediaPlayer, which its completion listener releases.
 */
package net.lorronix.android.irplus.userinterface;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short raw sound resources.
 */
public class SoundPlayer {

    /**
     * Plays the raw resource once and releases the player when done.
     */
    public void play(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        // create returns null when the resource cannot be prepared, and then nothing plays.
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
