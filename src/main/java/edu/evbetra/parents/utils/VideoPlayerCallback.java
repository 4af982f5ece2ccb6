/*
 * Adapts UniversalVideoView's callback so a subclass implements only the fullscreen change. Scale
 * changes are forwarded to onFullscreenChanged unchanged, and pause, start and buffering events
 * are ignored.
 */
package edu.evbetra.parents.utils;

import android.media.MediaPlayer;

import com.universalvideoview.UniversalVideoView;

/**
 * 视频播放回调：只关心全屏切换的界面实现 onFullscreenChanged，其余播放事件不做处理。
 */
public abstract class VideoPlayerCallback implements UniversalVideoView.VideoViewCallback {

    /** 进入（true）或退出（false）全屏 */
    public abstract void onFullscreenChanged(boolean isFullScreen);

    @Override
    public void onScaleChange(boolean isFullscreen) {
        onFullscreenChanged(isFullscreen);
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }
}
