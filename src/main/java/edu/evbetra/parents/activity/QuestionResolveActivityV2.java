/*
 * Shows one knowledge point: its name, its rich-text description and a set of videos played in a
 * single inline player. initData takes a list of knowledge items from the intent and parses the
 * first item's JSON video list into videos. setHeader and setContentView then build the screen
 * from those fields, so initData has to run first. A five-column grid of numbered icons appears
 * only when there are two or more videos; tapping one switches the player to that video.
 * onScaleChange toggles fullscreen by resizing the video area and hiding the title bar and
 * explanation. The pause and resume handlers keep the playback position across interruptions.
 */
package edu.evbetra.parents.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;

import java.util.ArrayList;
import java.util.List;

public class QuestionResolveActivityV2 extends BaseActivity2 implements UniversalVideoView.VideoViewCallback {
    private View videoDividing;
    private View videoPart;
    private View explanationScroll;
    private View explanationContainer;
    private View explanationLabel;
    private View titleLayout;

    private ImageView videoBkg;
    private ImageView videoBkgVideo;

    private InnerGridView videoList;

    private TextView explanationText;
    private TextView knowledgeNameView;

    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;

    /**
     * The same list object is handed to VideoListAdapter, so selected flags set here or by
     * selectItem are seen by both.
     */
    private List<VideoInfo> videos;
    private List<LeakPointDetailInfo.KnowledgeItem> knowledgeItems;

    private String videoUrl;
    private String knowledgeName;

    /**
     * Playback position recorded in onPause and sought to in onResume and after a restore.
     */
    private int seekPosition;
    private boolean fullscreen;
    private int videoHeight;
    private long subjectId;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_question_resolve_activity_v2;
    }

    @Override
    protected void setHeader() {
        // Reads knowledgeName, which is only set by initData.
        titleLayout = findViewById(R.id.parents_title_layout);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(knowledgeName);
        ImageView backView = (ImageView) findViewById(R.id.parent_title_back_img);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        knowledgeNameView = (TextView) findViewById(R.id.knowledge_name);
        if (!TextUtils.isEmpty(knowledgeName)) {
            knowledgeNameView.setText(knowledgeName);
        }
        videoDividing = findViewById(R.id.video_dividing_view);
        explanationText = (TextView) findViewById(R.id.explanation_content_tx);
        explanationLabel = findViewById(R.id.explanation_label);
        explanationContainer = findViewById(R.id.explanation_content_container);
        explanationScroll = findViewById(R.id.explanation_content_scroll);
        videoPart = findViewById(R.id.video_part);
        // The float back button starts hidden. onScaleChange(boolean) shows it only in fullscreen, where the
        // title bar is gone.
        videoPart.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        videoView = (UniversalVideoView) findViewById(R.id.video_id);
        mediaController = (UniversalMediaController) findViewById(R.id.video_controller);
        videoBkg = (ImageView) findViewById(R.id.video_bkg);
        videoBkgVideo = (ImageView) findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoBkgVideo, subjectId);

        // Saved before any fullscreen switch so that onScaleChange(false) can restore it.
        videoHeight = videoPart.getLayoutParams().height;

        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        // On completion the covers return; seekPosition is not reset here, so it still holds the
        // value recorded at the last onPause.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoBkg.setVisibility(View.VISIBLE);
                videoBkgVideo.setVisibility(View.VISIBLE);
            }
        });

        videoList = (InnerGridView) findViewById(R.id.video_list);
        videoList.setNumColumns(5);
        // The branch depends on the video count. With 2 or more videos, the grid is filled. With
        // exactly 1, the grid and video area are hidden here, but setupPlayer below shows the
        // video area again when its URL is not empty. With 0 videos, everything stays hidden.
        if(videos.size() > 1) {
            videoDividing.setVisibility(View.VISIBLE);
            videoList.setAdapter(new VideoListAdapter(videos));
            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the video that is already current does nothing; a different one
                    // replaces the stream and restarts playback at once.
                    if (!videoUrl.equals(videos.get(position).url)) {
                        videoUrl = videos.get(position).url;
                        ((VideoListAdapter)parent.getAdapter()).selectItem(position);
                        videoBkg.setVisibility(View.VISIBLE);
                        videoBkgVideo.setVisibility(View.VISIBLE);
                        // The current stream is stopped before the new path is set.
                        if(videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }
                        videoView.setVideoPath(videoUrl);
                        videoView.requestFocus();
                        videoView.start();
                        ReportIntegralService.get().reportIntegral(ReportIntegralService.CHECK_YJ_ANALYSIS);
                        // As with the cover tap, the covers stay up for one second while the new
                        // video starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoBkg != null) {
                                    videoBkg.setVisibility(View.GONE);
                                }
                                if (videoBkgVideo != null) {
                                    videoBkgVideo.setVisibility(View.GONE);
                                }
                            }
                        }, 1000);
                    }
                }
            });
        } else {
            videoList.setVisibility(View.GONE);
            videoDividing.setVisibility(View.GONE);
            videoPart.setVisibility(View.GONE);
        }
        // Only the first knowledge item's description is shown. If it is missing or empty, both
        // the label and its container are hidden, and onScaleChange keeps the label hidden after
        // fullscreen.
        if(knowledgeItems != null && knowledgeItems.size() > 0 && !TextUtils.isEmpty(knowledgeItems.get(0).knowledgedesc)) {
            ParentsUtils.setRichText(explanationText, knowledgeItems.get(0).knowledgedesc);
        } else {
            explanationLabel.setVisibility(View.GONE);
            explanationContainer.setVisibility(View.GONE);
        }


        //加载视频
        if(videos.size() > 0) {
            // The first video becomes current and is flagged as selected before the grid draws, so
            // icon 1 starts in the checked state.
            videoUrl = videos.get(0).url;
            videos.get(0).selected = true;
            setupPlayer();
        }
    }

    /**
     * When the current URL is not empty, makes the video area visible and arms the cover so that a
     * tap starts playback. The tap reads videoUrl when it happens, so a later grid selection
     * changes what the cover plays.
     */
    private void setupPlayer() {
        if(!TextUtils.isEmpty(videoUrl)) {
            videoPart.setVisibility(View.VISIBLE);
            videoBkg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sets the path again and starts from the beginning, and each tap is
                    // reported to ReportIntegralService.
                    videoView.setVideoPath(videoUrl);
                    videoView.requestFocus();
                    videoView.start();
                    ReportIntegralService.get().reportIntegral(ReportIntegralService.CHECK_YJ_ANALYSIS);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoBkg != null) {
                                videoBkg.setVisibility(View.GONE);
                            }
                            if (videoBkgVideo != null) {
                                videoBkgVideo.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    protected void initData() {
        // The "data" extra must be a non-empty list, because the video list is parsed from the
        // videoobjlist JSON of its first element.
        knowledgeItems = (ArrayList<LeakPointDetailInfo.KnowledgeItem>)getIntent().getSerializableExtra("data");
        videos = new Gson().fromJson(knowledgeItems.get(0).videoobjlist, new TypeToken<List<VideoInfo>>(){}.getType());
        knowledgeName = getIntent().getStringExtra("knowledgename");
        subjectId = getIntent().getLongExtra("subject_id", 0);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen; otherwise it closes the screen.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScaleChange(boolean flag) {
        // Fullscreen hides the title bar, so the floating back button inside the video area is
        // shown in its place while fullscreen lasts.
        this.fullscreen = flag;
        if (flag) {
            ViewGroup.LayoutParams params = videoPart.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoPart.setLayoutParams(params);
            titleLayout.setVisibility(View.GONE);
            explanationLabel.setVisibility(View.GONE);
            explanationScroll.setVisibility(View.GONE);
            videoPart.findViewById(R.id.homework_detail_float_back).setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams params = videoPart.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = videoHeight;
            videoPart.setLayoutParams(params);
            titleLayout.setVisibility(View.VISIBLE);
            // The label copies the container's visibility, so a label hidden for lack of a
            // description stays hidden.
            explanationLabel.setVisibility(explanationContainer.getVisibility());
            explanationScroll.setVisibility(View.VISIBLE);
            videoPart.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        }

    }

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

    /**
     * The position is recorded even when the player is not playing, so onResume always has a value
     * to seek to.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            seekPosition = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Seeks back to the position recorded by onPause or restored from saved state; it does not
     * start playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(videoView != null) {
            videoView.seekTo(seekPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read back under the same key that onSaveInstanceState wrote.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    /**
     * Grid adapter that shows one numbered icon per video, checked for the selected one.
     */
    private class VideoListAdapter extends BaseAdapter {
        private List<VideoInfo> videos;
        private class ViewHolder {
            private TextView positionText;
            private ImageView videoImage;
        }
        /**
         * A null list is replaced by an empty one, so the other methods always have a list to
         * read.
         */
        private VideoListAdapter(List<VideoInfo> videos) {
            if (null == videos) {
                this.videos = new ArrayList<VideoInfo>();
            } else {
                this.videos = videos;
            }
        }

        /**
         * Marks only the given item as selected.
         */
        private void selectItem(int n) {
            for (int i = 0; i < videos.size(); i++) {
                if (i != n) {
                    videos.get(i).selected = false;
                } else {
                    videos.get(i).selected = true;
                }
            }
            // Triggers getView for the visible cells so the icons reflect the new flags.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == videos ? 0 : videos.size();
        }

        @Override
        public Object getItem(int position) {
            // An index out of range gets a new empty VideoInfo instead of an exception; an index
            // equal to the size still reaches videos.get.
            if (null == videos || position > videos.size() || position < 0) {
                return new VideoInfo();
            }
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_lesson_video_list, null);
                holder.positionText = (TextView) convertView.findViewById(R.id.position);
                holder.videoImage = (ImageView) convertView.findViewById(R.id.video_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoInfo videoInfo = videos.get(position);
            if (null != videoInfo) {
                // Labels are 1-based, so the first video is shown as 1.
                holder.positionText.setText(String.valueOf(position+1));
                // The checked icon marks the current video; every other cell shows the plain video
                // icon.
                if (videoInfo.selected) {
                    holder.videoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_bg_checked));
                } else {
                    holder.videoImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_study_lesson_video));
                }
            }
            return convertView;
        }
    }
}
