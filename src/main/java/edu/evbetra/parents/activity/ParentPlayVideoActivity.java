/*
 * Plays one video from an intent URL in an embedded UniversalVideoView behind a cover image that
 * the user taps to start. seekPosition carries the resume point across cover taps, activity pauses
 * and saved instance state, and is cleared when playback completes. Fullscreen changes from the
 * video view's callback resize the container and hide or show the finish view, and back leaves
 * fullscreen before closing. An AudioPlayer is created in initData, paused in onPause and released
 * in onDestroy.
 */
package edu.evbetra.parents.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.utils.ParentsUtils;

public class ParentPlayVideoActivity extends BaseActivity2 implements View.OnClickListener, UniversalVideoView.VideoViewCallback {
    private int seekPosition;
    private View video_View;
    private ImageView img_videos;
    private ImageView videoCoverVideo;
    private String videoUrl;//接收视频路径
    private AudioPlayer player;
    /**
     * The container's layout height, captured before any fullscreen change and restored when
     * fullscreen ends.
     */
    private int fullHeight;
    private UniversalMediaController mediaController;
    private UniversalVideoView videoView;
    private ImageView videobackground; // 返回按钮
    /**
     * Mirrors the last onScaleChange so onBackPressed can leave fullscreen first.
     */
    private boolean fullscreen;
    private View finshi_layout;

    private long subjectId;

    private void initViews() {
        video_View = findViewById(R.id.video_part);
        videobackground = (ImageView) video_View.findViewById(R.id.homework_detail_float_back);
        videobackground.setVisibility(View.GONE);
        videoView = (UniversalVideoView) video_View.findViewById(R.id.video_id);
        mediaController = (UniversalMediaController) video_View.findViewById(R.id.video_controller);
        img_videos = (ImageView) video_View.findViewById(R.id.video_bkg);
        videoCoverVideo = (ImageView) video_View.findViewById(R.id.video_bkg_video);
        // initViews reads subjectId here, so initData must have set it already.
        ParentsUtils.setSubjectBackground(videoCoverVideo, subjectId);
        fullHeight = video_View.getLayoutParams().height;
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        // On completion the covers return and seekPosition is cleared, so the next tap starts from
        // the beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekPosition = 0;
                videoCoverVideo.setVisibility(View.VISIBLE);
                img_videos.setVisibility(View.VISIBLE);
            }
        });
        //点击封面开始播放
        img_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is set on every tap; a saved position is applied once and then cleared,
                // e.g. paused at 42000 ms, the tap seeks to 42000 and seekPosition becomes 0.
                videoView.setVideoPath(videoUrl); //设置视频路径
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                    seekPosition = 0;
                }
                videoView.requestFocus();
                videoView.start(); //开启视频
                // The covers are hidden one second after start.
                Handler handler = new Handler();
                //延迟设置图片消失
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (img_videos != null) {
                            img_videos.setVisibility(View.GONE);
                            videoCoverVideo.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (videoView != null) {
            // Records the position at which playback starts.
            seekPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        fullscreen = isFullscreen;
        if (isFullscreen) { // 变为全屏
            ViewGroup.LayoutParams videoParams = video_View.getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // In fullscreen the width matches the parent and the height becomes
            // MainConstants.screenWidth.
            videoParams.height = MainConstants.screenWidth;
            video_View.setLayoutParams(videoParams);
            finshi_layout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams videoParams = video_View.getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = fullHeight;
            video_View.setLayoutParams(videoParams);
            finshi_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void initData() {
        videoUrl = getIntent().getStringExtra("video_url");
        subjectId = getIntent().getLongExtra("subject_id", 0);
        player = new AudioPlayer();
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen and the activity stays open.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if it is playing, but it is always released.
        if (player.isPlaying()) {
            player.pause();
            player.stop();
        }
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The position is saved before pausing, so a later cover tap or a state restore resumes
        // there.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which means start from the beginning.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void setContentView() {
        // finshi_layout is set before initViews because onScaleChange shows and hides it.
        finshi_layout = findViewById(R.id.view_finish);
        finshi_layout.setOnClickListener(this);
        initViews();
    }

    @Override
    protected void setHeader() {
    }
}
