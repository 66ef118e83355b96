/*
 * A singleton that keeps at most one MediaPlayer. Each play method first stops and releases the
 * current player, then plays either a raw resource or a URL prepared in the background. It logs
 * under tag AudioPlayer, which RunApp reads to print the sounds played. Both play methods are
 * synchronized, so one call's stop and start never interleave with another's.
 */
package com.torsaza.ra.health.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time: a new sound stops the one still playing.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer ins() {
        return instance;
    }

    public synchronized void playAudioRaw(Context context, int rawId) {
        stop();
        // MediaPlayer.create returns an already prepared player, or null when the resource can't
        // be opened; the null case is handled below.
        player = MediaPlayer.create(context, rawId);
        if (player == null) {
            KLog.e(TAG, "can't play raw " + context.getResources().getResourceEntryName(rawId));
            return;
        }
        // On completion the player releases itself, but the field still points to it; stop copes
        // with that case.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
        KLog.d(TAG, "play raw " + context.getResources().getResourceEntryName(rawId));
    }

    public synchronized void playAudioUrl(Context context, String url) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // prepareAsync returns at once, and playback starts from the prepared callback.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepareAsync();
            KLog.d(TAG, "play url " + url);
        } catch (Exception e) {
            KLog.e(TAG, "can't play " + url + ": " + e);
            // The half-set-up player is freed, and nulling the field keeps the next stop from
            // touching it.
            player.release();
            player = null;
        }
    }

    private void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // already released after completing
        }
        player.release();
        player = null;
    }
}
