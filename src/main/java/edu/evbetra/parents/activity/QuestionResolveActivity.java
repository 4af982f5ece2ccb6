/*
 * Shows the worked explanation of one question: an optional video in an inline player that can
 * switch to fullscreen, and HTML explanation text whose images are fetched through the Fresco
 * pipeline. initData reads the video URL, the explanation HTML and the subject id from the
 * launching intent, and setContentView reads those fields, so initData has to run first. A cover
 * image sits over the player until it is tapped. seekPosition is shared by the tap handler, the
 * completion listener, the pause handlers and the saved instance state, so playback can resume
 * where it stopped. onScaleChange switches the video area between its layout height and the full
 * screen, and hides the explanation while in fullscreen.
 */
package edu.evbetra.parents.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.utils.ParentsUtils;

public class QuestionResolveActivity extends BaseActivity2 implements UniversalVideoView.VideoViewCallback {
    private View titleBack;
    private View videoPart;
    private View resolveDetail;
    private TextView resolveContent;

    /**
     * Last recorded playback position, taken from getCurrentPosition; zero means start from the
     * beginning.
     */
    private int seekPosition;
    private boolean fullscreen;
    /**
     * Layout height of the video area before any fullscreen switch; onScaleChange(false) puts it
     * back.
     */
    private int videoHeight;
    private long subjectId;

    private String videoUrl;
    private String explanation;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private ImageView videoBkg;
    private ImageView videoBkgVideo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_question_resolve;
    }

    @Override
    protected void setHeader() {
        // The floating back button records the position and pauses playback before finishing, the
        // same work onPause does.
        findViewById(R.id.homework_detail_float_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    seekPosition = videoView.getCurrentPosition();
                    Log.d("playerlog", "onPause mSeekPosition=" + seekPosition);
                    videoView.pause();
                }
                finish();
            }
        });

        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.question_resolve_text);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
    }

    @Override
    protected void setContentView() {
        videoPart = findViewById(R.id.video_part);
        titleBack = findViewById(R.id.title_back);

        // With no video URL the whole video area is removed and the plain title bar is shown in
        // its place.
        if (TextUtils.isEmpty(videoUrl)) {
            videoPart.setVisibility(View.GONE);
            titleBack.setVisibility(View.VISIBLE);
        }

        videoView = (UniversalVideoView) findViewById(R.id.video_id);
        mediaController = (UniversalMediaController) findViewById(R.id.video_controller);
        videoBkg = (ImageView) findViewById(R.id.video_bkg);
        videoBkgVideo = (ImageView) findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoBkgVideo, subjectId);

        // The inline height is saved before any fullscreen switch, because onScaleChange(false) must restore
        // it after MATCH_PARENT has overwritten the params.
        videoHeight = videoPart.getLayoutParams().height;

        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        // When playback ends, both covers come back and seekPosition is reset, so the next tap
        // replays from the start instead of seeking to the end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoBkg.setVisibility(View.VISIBLE);
                videoBkgVideo.setVisibility(View.VISIBLE);
                seekPosition = 0;
            }
        });

        resolveDetail = findViewById(R.id.question_resolve_detail);
        resolveContent = (TextView) findViewById(R.id.resolve_content);
        loadExplanation();

        videoBkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI is set again on every tap, so a tap after completion or after a pause
                // reloads the stream; a positive seekPosition resumes from the saved point.
                videoView.setVideoURI(Uri.parse(videoUrl));
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();

                // The covers are hidden one second after start, so they stay over the player while
                // playback begins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoBkg != null) {
                            videoBkg.setVisibility(View.GONE);
                            videoBkgVideo.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Renders the explanation HTML into resolveContent, with each img tag resolved by the
     * ImageGetter below. The getter returns an image only if the pipeline already holds it
     * decoded. Otherwise it returns null, subscribes to the fetch, and calls this method again
     * once the image arrives, so the whole text is parsed again each time an image finishes
     * loading.
     */
    private void loadExplanation() {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                Drawable drawable = null;
                Uri uri = Uri.parse(s);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(MainConstants.screenWidth, MainConstants.screenHeight))
                        .build();
                DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSourse =
                        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getApplicationContext());

                // getResult is non-null only when the decoded image is already available, for
                // example from the pipeline's memory cache; a fetch still in progress falls
                // through to the else branch.
                CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = dataSourse.getResult();

                if (imageReference != null && imageReference.get() instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                    try {
                        com.facebook.imagepipeline.image.CloseableBitmap closeableStaticBitmap = (com.facebook.imagepipeline.image.CloseableBitmap) imageReference.get();
                        Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                        // The bitmap is copied because the reference that owns it is closed in the
                        // finally block; a bitmap with no config is copied as ARGB_8888.
                        drawable = new BitmapDrawable(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
                        // scale with the screen density, but keep wide images within 80% of the screen width
                        int res = (int)getResources().getDisplayMetrics().density  ;
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        // The size is 1.5 times the intrinsic size times res, or 2 times when res
                        // is above 2. For example, res 3 with a 100 px wide image gives 300 + 150
                        // = 450, plus 150 = 600.
                        int drawWidth =  width * res + width * res / 2;
                        int drawHeight = height * res + height * res / 2;
                        if(res > 2) {
                            drawWidth += width * res / 2;
                            drawHeight += height * res / 2;
                        }
                        // Sizes reaching 90% of the screen width are scaled down to 80% of it,
                        // keeping the aspect ratio. For example, on a 1080 px screen, res 2 with a
                        // 400 x 300 image gives 1200 x 900; 1200 ≥ 972, so the scale is 864 / 1200
                        // = 0.72 and the bounds become 864 x 648.
                        if(drawWidth >= (int)(MainConstants.screenWidth * 0.9f)) {
                            float scale = MainConstants.screenWidth * 0.8f / drawWidth;
                            drawWidth = (int)(MainConstants.screenWidth * 0.8f);
                            drawHeight = (int)(drawHeight * scale);
                        }
                        drawable.setBounds(0, 0, drawWidth, drawHeight);
                        return drawable;
                    } finally {
                        imageReference.close();
                        dataSourse.close();
                    }
                } else {
                    // image not loaded yet: render the text again once it arrives
                    dataSourse.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadExplanation();
                                }
                            });
                        }

                        // A failed fetch is ignored; that image keeps the null drawable returned
                        // for it and is never retried.
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                        }
                    }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
                }
                return drawable;
            }
        };

        Html.TagHandler tagHandler = null;

        Spanned spanned = Html.fromHtml(explanation, imgGetter, tagHandler);
        resolveContent.setText(spanned);
    }

    @Override
    protected void initData() {
        videoUrl = getIntent().getStringExtra("video");
        explanation = getIntent().getStringExtra("explanation");
        // A missing subject id arrives as 0 and is passed to ParentsUtils.setSubjectBackground as
        // is.
        subjectId = getIntent().getLongExtra("subject_id", 0);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, the first back press only leaves fullscreen; the player then reports the
        // change through onScaleChange(false).
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScaleChange(boolean flag) {
        // Called by the player on each fullscreen toggle. fullscreen mirrors its state for
        // onBackPressed.
        this.fullscreen = flag;
        if (flag) {
            ViewGroup.LayoutParams params = videoPart.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoPart.setLayoutParams(params);
            resolveDetail.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = videoPart.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The height saved in setContentView is restored, because entering fullscreen replaced
            // it with MATCH_PARENT.
            params.height = videoHeight;
            videoPart.setLayoutParams(params);
            resolveDetail.setVisibility(View.VISIBLE);
        }

    }

    /**
     * These player callbacks are required by VideoViewCallback; none of them changes any state
     * here.
     */
    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded only while playing, so a paused or finished player keeps its
        // earlier seekPosition.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d("playerlog", "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The log shows the live player position, but the value saved is seekPosition as last
        // recorded.
        Log.d("playerlog", "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value is used at the next cover tap, which seeks to it when it is positive.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d("playerlog", "onRestoreInstanceState Position=" + seekPosition);
    }

}
