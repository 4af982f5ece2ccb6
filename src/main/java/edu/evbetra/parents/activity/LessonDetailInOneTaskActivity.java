/*
 * Shows one lesson task to a parent from the serialized TaskDetailInfoOutput in the intent. It
 * shows text details, a video player, and a numbered grid for choosing among the videos when there
 * are two or more. initData unpacks the intent, then setContentView fills the text, wires the
 * player and selects either the video the user last picked or the first one. Tapping the poster
 * plays the current videoUrl, while a grid tap switches videoUrl and selectedIndex and plays at
 * once. seekPosition is shared by the completion listener, pause/resume and saved instance state
 * so a stopped video can resume from its position, and onScaleChange resizes the player for
 * fullscreen.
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
import android.widget.TextView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LessonDetailInOneTaskActivity extends BaseActivity2 implements UniversalVideoView.VideoViewCallback {
    private List<VideoInfo> videoInfos;
    private InnerGridView videoList;
    private UniversalVideoView videoView;
    /**
     * Position to resume from, as returned by getCurrentPosition; 0 means start from the
     * beginning. It is set on pause and cleared on completion or when another video is picked.
     */
    private int seekPosition;
    private String videoUrl;
    private ImageView videoBkg;
    private ImageView videoBkgVideo;
    /**
     * Mirrors the last onScaleChange value; onBackPressed reads it to decide whether back leaves
     * fullscreen or closes the screen.
     */
    private boolean fullscreen;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo;
    private TaskDetailInfoOutput taskDetail;
    private View videoPart;
    private View hideView;
    private View titleView;
    /**
     * Layout height of videoPart captured before any fullscreen change, so leaving fullscreen can
     * restore it.
     */
    private int defaultHeight;
    private View videoGroup;
    /**
     * Stays -1 until the user taps a grid item, which tells selectDefaultVideo and setupVideoList
     * that nothing has been picked yet.
     */
    private int selectedIndex = -1;

    /**
     * Fills the lesson texts from taskDetailInfo. It also stores hideView, which onScaleChange
     * hides in fullscreen, so it must run before any scale change.
     */
    private void bindInfoViews() {
        hideView = findViewById(R.id.view_hide);
        TextView title = (TextView) findViewById(R.id.lesson_title);
        final TextView tv_total = (TextView) findViewById(R.id.tv_total);
        final TextView tv_suggestTime = (TextView) findViewById(R.id.tv_suggestTime);
        final TextView tv_knowledgeAna = (TextView) findViewById(R.id.tv_knowledgeAna);
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setText(getString(R.string.lesson_desc, taskDetailInfo.description));
        title.setText(taskDetailInfo.resource_name);
        // suggestspendtime is cast to int before formatting, so any fraction is truncated toward
        // zero.
        tv_suggestTime.setText(getString(R.string.suggest_time, (int) taskDetailInfo.suggestspendtime));
        tv_total.setText(buildQuestionSummary());
        // The knowledge description goes through ParentsUtils.setRichText rather than plain
        // setText.
        ParentsUtils.setRichText(tv_knowledgeAna, taskDetailInfo.resource_knowledge_desc);
    }


    /**
     * Finds the player views inside videoPart and connects the controller and callbacks. It must
     * run before selectDefaultVideo, which uses videoPart, videoBkg and videoGroup.
     */
    private void initVideoViews() {
        videoGroup = findViewById(R.id.video_view_group);
        videoList = (InnerGridView) findViewById(R.id.video_list);
        videoList.setNumColumns(5);
        videoPart = findViewById(R.id.video_part);
        View back = videoPart.findViewById(R.id.homework_detail_float_back);
        // The floating back button inside the player area is hidden; the header's back image
        // finishes the activity instead.
        back.setVisibility(View.GONE);
        videoView = (UniversalVideoView) videoPart.findViewById(R.id.video_id);
        UniversalMediaController mediaController = (UniversalMediaController) videoPart.findViewById(R.id.video_controller);
        videoBkg = (ImageView) videoPart.findViewById(R.id.video_bkg);
        videoBkgVideo = (ImageView) videoPart.findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoBkgVideo, taskDetail.subject_id);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Zeroing the position makes the next poster tap replay from the start, and
                // showing both overlays again makes the poster tappable.
                seekPosition = 0;
                videoBkg.setVisibility(View.VISIBLE);
                videoBkgVideo.setVisibility(View.VISIBLE);
            }
        });
        // Read here, before onScaleChange can change the layout params, so it holds the layout's
        // own height.
        defaultHeight = videoPart.getLayoutParams().height;
    }

    /**
     * Picks the video to show: selectedIndex if the user has picked one, otherwise index 0. It
     * marks that video selected, then sets up the poster and the grid. An empty list changes
     * nothing, so videoPart and videoGroup keep the visibility the layout gives them.
     */
    private void selectDefaultVideo() {
        if (videoInfos.size() > 0) {
            if (-1 != selectedIndex) {
                videoUrl = videoInfos.get(selectedIndex).url;
                videoInfos.get(this.selectedIndex).selected = true;
            } else {
                videoUrl = videoInfos.get(0).url;
                videoInfos.get(0).selected = true;
            }
            setupVideoPlayback();
            setupVideoList();
        }
    }

    /**
     * Playback starts only when the user taps: this shows the player area, but nothing loads until
     * the poster is tapped. An empty or null videoUrl leaves the area's visibility unchanged.
     */
    private void setupVideoPlayback() {
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPart.setVisibility(View.VISIBLE);
            videoBkg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // videoUrl is read at tap time, so after a grid pick the poster plays the
                    // picked video.
                    videoView.setVideoPath(videoUrl);
                    // Seeks only when a position was saved, so a video paused at 42000 resumes
                    // there instead of at 0.
                    if (seekPosition > 0) {
                        videoView.seekTo(seekPosition);
                    }
                    videoView.requestFocus();
                    videoView.start();
                    // The overlays stay over the player for 1000 ms after start and are then
                    // hidden; the null checks guard the delayed run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoBkg != null) {
                                videoBkg.setVisibility(View.GONE);
                            }
                            if(videoBkgVideo != null ){
                                videoBkgVideo.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * The grid appears only for two or more videos; zero or one hides videoGroup. The adapter
     * holds the same list as the activity, so the selected flags it sets are the ones the activity
     * reads.
     */
    private void setupVideoList() {
        if (videoInfos == null || videoInfos.size() <= 1) {
            videoGroup.setVisibility(View.GONE);
            return;
        }
        videoGroup.setVisibility(View.VISIBLE);
        VideoListAdapter videoListAdapter = new VideoListAdapter(videoInfos);
        videoList.setAdapter(videoListAdapter);
        // Restores the highlight of an earlier pick; on the first setup selectDefaultVideo has
        // already flagged index 0.
        if(-1!=selectedIndex){
            videoListAdapter.highlightItem(selectedIndex);
        }
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long id) {
                try {
                    videoUrl = videoInfos.get(index).url;
                    selectedIndex = index;
                    seekPosition = 0;
                    ((VideoListAdapter) adapterView.getAdapter()).highlightItem(index);
                    videoBkg.setVisibility(View.VISIBLE);
                    videoBkgVideo.setVisibility(View.VISIBLE);
                    // Stops the current video before the new path is loaded into the same view.
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    videoView.setVideoPath(videoUrl);
                    videoView.requestFocus();
                    videoView.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoBkg != null) {
                                videoBkg.setVisibility(View.GONE);
                            }
                            if(videoBkgVideo!=null){
                                videoBkgVideo.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one line with the total question count followed by one entry per question type. Each
     * entry holds the type name and the number of questions under that key. A TreeMap with the
     * subject's comparator from QuestionType sets the entry order. Example: type keys A with 3
     * questions and B with 2 give total 5 and two entries, ordered by the comparator.
     */
    private String buildQuestionSummary() {
        QuestionType question_type = MainConstants.getParentInfo().question_type;
        final StringBuilder sb = new StringBuilder();
        Map<String, Integer> countMap = new TreeMap<String, Integer>(
                question_type.getComparator(taskDetail.subject_id));
        int total = 0;
        for (Map.Entry<String, HashMap<String, Object>> entry : taskDetail.getQuestions().entrySet()) {
            // A type's count is the number of entries in its inner map.
            int count = entry.getValue().size();
            countMap.put(entry.getKey(), count);
            total += count;
        }
        sb.append(getString(R.string.all_some_count, total));
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            String name = question_type.getName(entry.getKey());
            // A type whose name is "choice" is shown with the localized choice-question string.
            if (TextUtils.equals(name, "choice")) {
                name = getString(R.string.choice_question);
            }
            // Every type entry ends in a comma.
            sb.append(String.format("%s%d题,", name, entry.getValue()));
        }
        // When any entry was appended, the last character is the final entry's comma, and it is
        // dropped here.
        if (sb.indexOf(",") != -1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    /**
     * Feeds the thumbnail grid. It stores the given list reference rather than a copy, and a null
     * list becomes a new empty list.
     */
    private class VideoListAdapter extends BaseAdapter {
        private List<VideoInfo> videos;

        private VideoListAdapter(List<VideoInfo> videos) {
            if (videos == null) {
                this.videos = new ArrayList<VideoInfo>();
            } else {
                this.videos = videos;
            }
        }

        /**
         * Sets selected on exactly the item at index and clears the rest; an index outside the
         * list clears them all. notifyDataSetChanged makes the grid redraw the icons.
         */
        private void highlightItem(int index) {
            for (int i = 0; i < videos.size(); ++i) {
                if (i != index) {
                    videos.get(i).selected = false;
                } else {
                    videos.get(i).selected = true;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (videos == null) {
                return 0;
            }
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            // For a null list or a negative index this returns a new VideoInfo instead of null.
            if (videos == null || i > videos.size() || i < 0) {
                return new VideoInfo();
            }
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses row views through a holder kept in the view tag. Labels are 1-based, so position
         * 0 shows "1", and the icon depends on the item's selected flag.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VideoItemHolder holder;
            if (view == null) {
                holder = new VideoItemHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_for_lesson_video_list, null);
                holder.positionView = (TextView) view.findViewById(R.id.position);
                holder.thumbView = (ImageView) view.findViewById(R.id.video_img);
                view.setTag(holder);
            } else {
                holder = (VideoItemHolder) view.getTag();
            }
            VideoInfo v = videos.get(i);
            if (v != null) {
                holder.positionView.setText(String.valueOf(i + 1));
                if(v.selected){
                    holder.thumbView.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_bg_checked));
                }else{
                    holder.thumbView.setImageDrawable(getResources().getDrawable(R.drawable.icon_study_lesson_video));
                }
            }

            return view;
        }


        private class VideoItemHolder {
            private TextView positionView;
            private ImageView thumbView;
        }
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        if (isFullscreen) {
            hideView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = getWindowManager().getDefaultDisplay().getHeight();
            videoPart.setLayoutParams(layoutParams);
        } else {
            titleView.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = defaultHeight;
            videoPart.setLayoutParams(layoutParams);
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
        return R.layout.activity_lesson_detail_in_one_task;
    }

    @Override
    protected void initData() {
        // The video list and detail info pulled out here are what bindInfoViews, initVideoViews
        // and selectDefaultVideo read later.
        taskDetail = (TaskDetailInfoOutput) getIntent().getSerializableExtra("FORWARD_DATA");
        videoInfos = taskDetail.videoobjlist;
        taskDetailInfo = taskDetail.task_detail_info;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen; only from normal size does it close the activity.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Saves the position and pauses the player while the activity is paused; if nothing is
        // playing, seekPosition keeps its earlier value.
        super.onPause();
        // A position is recorded only when videoView.isPlaying() returns true.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only seeks and never calls start, so playback does not restart by itself on resume.
        if (videoView != null && seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position saved in onSaveInstanceState, so a recreated activity resumes from
        // it when the poster is tapped.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void setContentView() {
        bindInfoViews();
        initVideoViews();
        selectDefaultVideo();
    }

    @Override
    protected void setHeader() {
        titleView = findViewById(R.id.view_title);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.lesson_detail);
        ImageView titleBack = (ImageView) findViewById(R.id.parent_title_back_img);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

}
