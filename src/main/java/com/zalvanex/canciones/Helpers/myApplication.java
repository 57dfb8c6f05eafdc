/*
 * Keeps one MediaPlayer for the whole app. Each play call first tears down the previous player
 * through Remove, then prepares the new source asynchronously. Once the source is prepared, it
 * starts playback, swaps the row's loading bar for a seek bar and polls the position on the main
 * thread. Completion, a playback error or an IOException from setDataSource all end in Remove,
 * which runs the reset callback of the row that started this player.
 */
package com.zalvanex.canciones.Helpers;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.zalvanex.canciones.Class.AdapterSong;
import com.zalvanex.canciones.Class.AdapterSongOffline;

import java.io.IOException;

/**
 * Holds the one player that the track previews and the recordings share, so that only one row
 * plays at a time.
 */
public class myApplication extends Application {
    private static final int PROGRESS_INTERVAL_MS = 200;

    /**
     * The handler is bound to the main looper, so the progress polls update the seek bar on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Runnable progressUpdate;
    /** Resets the playing row through its adapter. */
    private Runnable resetRow;

    public void CreatePlayer(AdapterSong.ViewHolder holder, AdapterSong adapter, String url, int position) {
        play(url, holder.progressTrack, holder.seek, () -> adapter.RemoveMediaPlayer(holder, position));
    }

    public void CreatePlayerLocal(AdapterSongOffline.ViewHolder holder, AdapterSongOffline adapter, String path, int position) {
        play(path, holder.progressTrack, holder.seek, () -> adapter.RemoveMediaPlayer(holder, position));
    }

    private void play(String source, ProgressBar loading, SeekBar seek, Runnable reset) {
        // Releasing first resets the previously playing row before this row takes over the shared
        // fields.
        Remove();
        MediaPlayer player = new MediaPlayer();
        // The player is stored before it is prepared, so a second play call or Remove can release
        // a player that is still preparing.
        mediaPlayer = player;
        resetRow = reset;
        player.setOnPreparedListener(mp -> {
            mp.start();
            loading.setVisibility(View.GONE);
            seek.setMax(mp.getDuration());
            seek.setProgress(0);
            seek.setVisibility(View.VISIBLE);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set by the poll below has fromUser false and is ignored, so only a
                    // user's drag seeks the player.
                    if (fromUser) mp.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            progressUpdate = new Runnable() {
                @Override
                public void run() {
                    seek.setProgress(mp.getCurrentPosition());
                    // The poll reposts itself every 200 ms until Remove takes it off the handler.
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            };
            handler.post(progressUpdate);
        });
        player.setOnCompletionListener(mp -> Remove());
        player.setOnErrorListener((mp, what, extra) -> {
            Remove();
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener as well.
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            Remove();
        }
    }

    /**
     * Stops the progress updates, releases the player and resets its row; with no player it does
     * nothing.
     */
    public void Remove() {
        if (mediaPlayer == null) return;
        handler.removeCallbacks(progressUpdate);
        mediaPlayer.release();
        mediaPlayer = null;
        // The adapter's reset calls back here, and finds no player left.
        resetRow.run();
    }
}
