/*
 * Plays one voice clip at a time through a single reused MediaPlayer, tying each clip to a toggle
 * view whose selected state shows playback. play only wires the click. The click calls start,
 * which resets any current clip, sets the data source and prepares asynchronously; the prepared
 * listener then starts playback. Completion, errors and a second click on the playing clip all go
 * through reset, which clears the shared playingView, playingUrl and flags. release frees the
 * player, and a later start creates a new one.
 */
package edu.evbetra.parents.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * 单句语音播放：play(view, url) 把一段语音交给一个播放按钮，点按钮播放，播放中再点停止，
 * 播放时按钮处于选中状态。同一时间只放一段。
 * stop() 停下正在播放的语音并记住停下的位置，resume() 从那里接着放；没有语音在放时 stop() 只把它忘掉。
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";

    private MediaPlayer player;
    private View playingView;
    private String playingUrl;
    /**
     * Set in onPrepared and cleared by reset. isPlaying checks it so the player is queried only
     * after preparation.
     */
    private boolean prepared;
    /** 被 stop() 打断、可由 resume() 接着放 */
    private boolean interrupted;

    public void play(final View view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 列表重新绑定时按钮保持它的播放状态
        view.setSelected(TextUtils.equals(url, playingUrl) && isPlaying());
        // A view rebound to the clip that is playing becomes the new playingView, so stop and
        // reset deselect this view rather than the one it replaced.
        if (view.isSelected()) {
            playingView = view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking both the URL and the live state means a click on another clip, or on
                // this one after it ended, starts playback afresh.
                if (TextUtils.equals(url, playingUrl) && isPlaying()) {
                    reset();
                } else {
                    start(view, url);
                }
            }
        });
    }

    private boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some player states, so that
            // case counts as not playing.
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void start(final View view, String url) {
        // Resetting first deselects the previous clip's view and returns the player to idle, the
        // state setDataSource needs.
        reset();
        if (player == null) {
            player = new MediaPlayer();
        }
        playingView = view;
        playingUrl = url;
        view.setSelected(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reset();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reset();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            reset();
        }
    }

    /** 停止并回到空闲，按钮取消选中 */
    private void reset() {
        // Clearing this means a clip that has been reset can no longer be resumed.
        interrupted = false;
        prepared = false;
        if (player != null) {
            try {
                player.reset();
            } catch (IllegalStateException e) {
                Log.e(TAG, "reset failed", e);
            }
        }
        if (playingView != null) {
            playingView.setSelected(false);
        }
        playingView = null;
        playingUrl = null;
    }

    public void stop() {
        // Only a prepared, playing clip is paused and kept for resume. In any other state, for
        // example while still preparing, everything is reset.
        if (isPlaying()) {
            player.pause();
            interrupted = true;
            if (playingView != null) {
                playingView.setSelected(false);
            }
        } else {
            reset();
        }
    }

    public void resume() {
        // Works only after a pause made by stop. Because the flag is cleared here, a second resume
        // does nothing.
        if (interrupted && player != null) {
            interrupted = false;
            player.start();
            if (playingView != null) {
                playingView.setSelected(true);
            }
        }
    }

    public void release() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
