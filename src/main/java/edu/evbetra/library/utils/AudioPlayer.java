/*
 * Guards a single lazily created MediaPlayer with two flags, so calls only reach it in a state
 * that accepts them. Every source setter runs resetForSource, sets the source, marks sourceSet and
 * calls prepare(), which prepares synchronously and sets prepared; start() runs only when
 * prepared. Playback drives a frame animation on the chosen ImageView: start() starts it, while
 * pause, stop, reset, release and completion stop it and return it to frame 0.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * 语音播放器：包装 MediaPlayer，播放时让指定 ImageView 上的帧动画（图片或背景为
 * AnimationDrawable）跟着播放，停止或播放完时回到第一帧。
 * <p>
 * 设置音源的各方法（init/open/create/setDataSource/resetDataSource/setSource/reset(ctx, uri)）
 * 都会先重置播放器，再设置音源并同步准备好，之后 start()/play() 即可播放；prepare() 对已准备好的音源
 * 不再重复准备。release() 之后还可以重新设置音源。
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    /**
     * Null until the first source is set, and again after release.
     */
    private MediaPlayer player;
    /**
     * True from a successful prepare until stop, reset or release; start() does nothing while it
     * is false.
     */
    private boolean prepared;
    /**
     * True once a source is set; lets prepare() re-prepare the same source after stop().
     */
    private boolean sourceSet;
    private ImageView animView;

    private MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            // Registered once, when the player is created. After completion prepared stays true,
            // so start() plays the clip again from the beginning.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAnimation();
                }
            });
        }
        return player;
    }

    public void setDataSource(Context context, Uri uri) {
        // The flags are cleared before the new source is set, so a failure leaves start() a no-op.
        MediaPlayer mediaPlayer = resetForSource();
        try {
            mediaPlayer.setDataSource(context, uri);
            sourceSet = true;
            prepare();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + uri, e);
        }
    }

    public void setDataSource(String path) {
        MediaPlayer mediaPlayer = resetForSource();
        try {
            mediaPlayer.setDataSource(path);
            sourceSet = true;
            prepare();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + path, e);
        }
    }

    /**
     * Unlike setDataSource, setSource passes an IOException from setting the source on to the
     * caller.
     */
    public void init(Context context, Uri uri) throws IOException {
        setSource(context, uri);
    }

    /**
     * open, create, resetDataSource and reset(context, uri) all just call setDataSource(context,
     * uri).
     */
    public void open(Context context, Uri uri) {
        setDataSource(context, uri);
    }

    public void create(Context context, Uri uri) {
        setDataSource(context, uri);
    }

    public void resetDataSource(Context context, Uri uri) {
        setDataSource(context, uri);
    }

    public void setSource(Context context, Uri uri) throws IOException {
        MediaPlayer mediaPlayer = resetForSource();
        mediaPlayer.setDataSource(context, uri);
        sourceSet = true;
        prepare();
    }

    public void reset(Context context, Uri uri) {
        setDataSource(context, uri);
    }

    /**
     * 设置音源并立即播放。
     */
    public void play(Context context, Uri uri) {
        // If the source could not be set or prepared, start() does nothing.
        setDataSource(context, uri);
        start();
    }

    /**
     * 准备已设置的音源；已准备好或没有音源时不做任何事。
     */
    public void prepare() {
        if (player == null || prepared || !sourceSet) {
            return;
        }
        try {
            // Synchronous, so it blocks the calling thread until the source is ready, network
            // sources included.
            player.prepare();
            prepared = true;
        } catch (IOException e) {
            // On failure prepared stays false, and start() stays a no-op.
            Log.e(TAG, "prepare failed", e);
        }
    }

    public void start() {
        if (player == null || !prepared) {
            return;
        }
        player.start();
        startAnimation();
    }

    public void play() {
        start();
    }

    public void pause() {
        // prepared stays true, so a later start() resumes from the paused position.
        if (isPlaying()) {
            player.pause();
        }
        stopAnimation();
    }

    public void stop() {
        // A stopped MediaPlayer must be prepared again before it can start; clearing prepared
        // while keeping sourceSet lets stop(), prepare(), start() replay the same source.
        if (player != null && prepared) {
            player.stop();
            prepared = false;
        }
        stopAnimation();
    }

    /**
     * 回到空闲状态，清除音源。
     */
    public void reset() {
        if (player != null) {
            // Also clears sourceSet, so prepare() waits for a new source.
            player.reset();
        }
        prepared = false;
        sourceSet = false;
        stopAnimation();
    }

    public void release() {
        if (player != null) {
            // The next source call makes a new MediaPlayer through getPlayer().
            player.release();
            player = null;
        }
        prepared = false;
        sourceSet = false;
        stopAnimation();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isActive() {
        return isPlaying();
    }

    /**
     * 设置播放时显示动画的控件，原控件的动画停止。
     */
    public void setAnimView(ImageView view) {
        // Switching views stops the old view's animation; passing the same view leaves a running
        // animation alone.
        if (animView != view) {
            stopAnimation();
        }
        animView = view;
    }

    public void setAnimationView(ImageView view) {
        setAnimView(view);
    }

    /**
     * 设置动画控件，正在播放时立即开始动画。
     */
    public void playAnimation(ImageView view) {
        setAnimView(view);
        if (isPlaying()) {
            startAnimation();
        }
    }

    private MediaPlayer resetForSource() {
        MediaPlayer mediaPlayer = getPlayer();
        mediaPlayer.reset();
        prepared = false;
        sourceSet = false;
        return mediaPlayer;
    }

    private AnimationDrawable findAnimation() {
        if (animView == null) {
            return null;
        }
        // The image drawable is tried first, then the background; if neither is an
        // AnimationDrawable the result is null.
        Drawable drawable = animView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            drawable = animView.getBackground();
        }
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    private void startAnimation() {
        AnimationDrawable animation = findAnimation();
        if (animation != null) {
            animation.start();
        }
    }

    private void stopAnimation() {
        AnimationDrawable animation = findAnimation();
        if (animation != null) {
            animation.stop();
            // Resets the animation to its first frame, so the icon looks idle.
            animation.selectDrawable(0);
        }
    }
}
