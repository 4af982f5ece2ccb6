// Stand-in for the callback class the code reaches in UniversalVideoView's package under an obfuscated name
// (library not served; the name here is descriptive): a VideoViewCallback (each event does nothing unless a screen
// overrides it) that plays, in the video view of a screen's video header, the video at a position of the screen's
// list of video URLs.
package com.universalvideoview;

import android.media.MediaPlayer;

import java.util.List;

public class VideoListCallback implements UniversalVideoView.VideoViewCallback {
    /** URLs of the screen's videos, in the order the screen lists them. */
    protected List<String> videoUrls;
    /** The header holding the screen's video view. */
    protected VideoHeaderInfo headerInfo;

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public void setHeaderInfo(VideoHeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    /** Plays the video at {@code position} of the URL list in the header's video view, stopping any other. */
    public void play(int position) {
        if (videoUrls == null || headerInfo == null || headerInfo.videoView == null
                || position < 0 || position >= videoUrls.size()) {
            return;
        }
        UniversalVideoView videoView = headerInfo.videoView;
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.setVideoPath(videoUrls.get(position));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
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
