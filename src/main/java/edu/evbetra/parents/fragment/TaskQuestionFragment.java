/*
 * Shows one task's question results with a header holding the task's videos and, for one task
 * type, a knowledge note. initArgs reads the task, builds the question adapter and picks the
 * child. initViews then builds the header before anything touches its views. The header's player,
 * cover images, video grid and selectedIndex all share the fields videoUrl and seekPosition. The
 * video position is saved in onPause and onSaveInstanceState and applied again in onResume.
 * Tapping a question's rate opens a per-question activity, and fullscreen changes resize the video
 * area and hide the host's tab and title bars.
 */
package edu.evbetra.parents.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.adapter.QuestionClickListener;
import edu.evbetra.parents.adapter.TaskTypeAdapter;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.QuestionResultHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskQuestionFragment extends BaseFragment2 implements UniversalVideoView.VideoViewCallback, QuestionClickListener {

    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Index of the video picked in the grid, or -1 when none has been picked; inflateHeadView
     * falls back to the first video when it is -1.
     */
    private int selectedIndex = -1;
    private List<VideoInfo> videoList;
    private View headView;
    private View videoPart;
    private UniversalVideoView videoView;
    /**
     * Video area height as laid out in the header, captured once so onScaleChange can restore it
     * after fullscreen.
     */
    private int coverHeight;
    private ImageView videoBkg;
    private ImageView videoBkgVideo;
    private String videoUrl;
    /**
     * Playback position in milliseconds, taken only while playing and restored in onResume and
     * from saved state.
     */
    private int seekPosition;
    private View tabView;
    private View titleLayout;
    private TaskTypeAdapter questionAdapter;
    private TaskDetailInfoOutput taskDetail;
    private long studentId;
    private long taskId;
    private long subjectId;
    private ParentsLoginResponse.Children child;
    private View knowledgeView;
    private TextView knowledgeTitle;
    private TextView knowledgeContent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_question_info;
    }


    /**
     * With a nonzero id, takes the matching child from the logged-in parent's children; if none
     * matches, child keeps its previous value. With id 0 it falls back to the child stored as JSON
     * in preferences, or null when nothing is stored.
     */
    private void loadChild(long suid) {
        if (suid != 0) {
            List<ParentsLoginResponse.Children> chidren = MainConstants
                    .getParentInfo().getChildren();
            for (int i = 0; i < chidren.size(); i++) {
                if (chidren.get(i).cuid == suid) {
                    child = chidren.get(i);
                    break;
                }
            }
        } else {
            String childJson = PreferencesUtils.getString(getActivity(),
                    PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(childJson)) {
                child = new Gson().fromJson(childJson,
                        ParentsLoginResponse.Children.class);
            } else {
                child = null;
            }
        }
    }

    @Override
    protected void initArgs(Bundle args) {
        // The task arrives as a serializable extra and must be non-null, since the helper,
        // videoobjlist and later header code all read it.
        taskDetail = (TaskDetailInfoOutput) args.get("FORWARD_DATA");
        QuestionResultHelper resultHelper = new QuestionResultHelper(taskDetail);
        questionAdapter = new TaskTypeAdapter(getActivity(), resultHelper, this);
        videoList = new ArrayList<VideoInfo>();
        // The list is the task's own videoobjlist, so selection flags set on its items show up
        // wherever the same objects are used.
        videoList = taskDetail.videoobjlist;
        studentId = args.getLong("suid");
        taskId = args.getLong("task_id");
        subjectId = args.getLong("subject_id");
        // Runs after studentId is read, because the child lookup depends on it.
        loadChild(studentId);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A missing key yields 0, so a fresh restore starts the video at the beginning.
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    public void initViews() {
        // Must come first: it assigns knowledgeView and its text views, which showKnowledge uses
        // next.
        inflateHeadView();
        showKnowledge(taskDetail);
        // These views belong to the host activity, not this fragment's layout, and are hidden in
        // fullscreen.
        tabView = getActivity().findViewById(R.id.view_tab);
        titleLayout = getActivity().findViewById(R.id.parents_title_layout);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_question);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(questionAdapter);
        // The header (videos and knowledge note) is handed to the adapter, which shows it above
        // the questions.
        questionAdapter.setHeaderView(headView);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onStart(MediaPlayer mp) {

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
    public void onPause() {
        super.onPause();
        // The position is taken only while playing; pausing an idle player keeps the earlier
        // value.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Applies the position saved in onPause or restoreState; with no saved value this
            // seeks to 0.
            videoView.seekTo(seekPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
    }

    /**
     * Only task type 3 gets a knowledge note. Its description is a JSON array string, and only the
     * first object's title and content are shown. An empty array or a parse failure leaves the
     * view as it was, and the exception is only printed.
     */
    private void showKnowledge(TaskDetailInfoOutput taskDetailInfo) {
        if (3 == taskDetailInfo.task_type) {
            JSONArray knowledgeArray;
            try {
                knowledgeArray = new JSONArray(taskDetailInfo.task_detail_info.resource_knowledge_desc);
                if (knowledgeArray.length() > 0) {
                    knowledgeView.setVisibility(View.VISIBLE);
                    JSONObject o = knowledgeArray.getJSONObject(0);
                    knowledgeContent.setText(o.optString("content"));
                    knowledgeTitle.setText(o.optString("title"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            knowledgeView.setVisibility(View.GONE);
        }
    }


    private void setupVideoList() {

        View viewGroup = headView.findViewById(R.id.video_view_group);
        // The grid appears only when there are two or more videos; a single video plays from the
        // cover alone.
        if (videoList != null && videoList.size() > 1) {
            viewGroup.setVisibility(View.VISIBLE);
            final InnerGridView videoListGrid = (InnerGridView) headView.findViewById(R.id.video_list);

            videoListGrid.setNumColumns(5);
            final VideoListAdapter itemAdapter = new VideoListAdapter(videoList);
            videoListGrid.setAdapter(itemAdapter);

            // Marks the grid item that was picked before the header was rebuilt.
            if (-1 != selectedIndex) {
                itemAdapter.selectItem(selectedIndex);
            }

            videoListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The tapped video becomes the current URL, so a later tap on the cover
                        // also plays it.
                        videoUrl = videoList.get(position).url;
                        selectedIndex = position;
                        ((VideoListAdapter) parent.getAdapter()).selectItem(position);

                        //direct play selected video
                        videoBkg.setVisibility(View.VISIBLE);
                        videoBkgVideo.setVisibility(View.VISIBLE);

                        // Any clip already playing is stopped before the new path is set.
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }

                        videoView.setVideoPath(videoUrl);
                        videoView.requestFocus();
                        videoView.start();

                        // The covers stay visible for one second while playback starts, then are
                        // hidden; the null checks guard views gone by then.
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

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter over the same VideoInfo objects as videoList, drawing each as a numbered tile
     * whose image shows whether it is selected.
     */
    private class VideoListAdapter extends BaseAdapter {

        private List<VideoInfo> videos;

        private VideoListAdapter(List<VideoInfo> videos) {
            // A null list becomes an empty one, so getCount and selectItem never see null.
            if (videos == null) {
                this.videos = new ArrayList<VideoInfo>();
            } else {
                this.videos = videos;
            }
        }

        /**
         * Sets the selected flag on index i only and clears it on all others, so exactly one tile
         * is checked. For example, with three videos and i = 1 the flags become false, true,
         * false. It then redraws the grid.
         */
        private void selectItem(int i) {
            for (int j = 0; j < videos.size(); j++) {
                if (i != j) {
                    videos.get(j).selected = false;
                } else {
                    videos.get(j).selected = true;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int i) {
            if (videos != null && i <= videos.size() && i >= 0) {
                return videos.get(i);
            } else {
                return new VideoInfo();
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            if (view == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_for_lesson_video_list, null);
                holder.positionView = (TextView) view.findViewById(R.id.position);
                holder.coverImage = (ImageView) view.findViewById(R.id.video_img);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            VideoInfo video = videos.get(i);
            if (video != null) {
                // Tiles are numbered from 1, so index 0 shows "1".
                holder.positionView.setText(String.valueOf(i + 1));

                if (video.selected) {
                    holder.coverImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_bg_checked));
                } else {
                    holder.coverImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_study_lesson_video));
                }
            }
            return view;
        }

        private class ItemHolder {
            public TextView positionView;
            public ImageView coverImage;
        }
    }

    /**
     * With a URL set, shows the video area and makes the cover start playback. The listener reads
     * videoUrl when tapped, so it plays whatever the grid selected last.
     */
    private void bindPlayButton() {
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPart.setVisibility(View.VISIBLE);
            videoBkg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.setVideoPath(videoUrl);
                    videoView.requestFocus();
                    videoView.start();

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


    private void inflateHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_view_for_task_question, null);
        // The message view is hidden when total_error equals correct_num.
        if (taskDetail.task_detail_info.total_error == taskDetail.task_detail_info.correct_num) {
            headView.findViewById(R.id.view_msg).setVisibility(View.GONE);
        }
        knowledgeView = headView.findViewById(R.id.view_knowledge);
        knowledgeTitle = (TextView) headView.findViewById(R.id.tv_knowledge_title);
        knowledgeContent = (TextView) headView.findViewById(R.id.tv_knowledge_content);
        videoPart = headView.findViewById(R.id.video_part);
        headView.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        videoView = (UniversalVideoView) headView.findViewById(R.id.video_id);
        UniversalMediaController mMediaController = (UniversalMediaController) headView.findViewById(R.id.video_controller);
        videoBkg = (ImageView) videoPart.findViewById(R.id.video_bkg);
        videoBkgVideo = (ImageView) videoPart.findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoBkgVideo, subjectId);
        // Read before any fullscreen change so it holds the normal header height.
        coverHeight = videoPart.getLayoutParams().height;

        videoView.setMediaController(mMediaController);
        videoView.setVideoViewCallback(this);
        // When a clip ends the covers come back, so the next tap on the cover replays it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //show video cover again
                videoBkg.setVisibility(View.VISIBLE);
                videoBkgVideo.setVisibility(View.VISIBLE);
            }
        });
        // videoList must be non-null here; an empty list hides the whole video area.
        if (videoList.size() < 1) {
            videoPart.setVisibility(View.GONE);
        } else {
            videoPart.setVisibility(View.VISIBLE);
        }

        if (videoList.size() > 0) {
            // A restored selection wins over the default first video, and its flag is set so the
            // grid shows it as checked.
            if (-1 != selectedIndex) {
                videoUrl = videoList.get(selectedIndex).url;
                videoList.get(selectedIndex).selected = true;
            } else {
                videoUrl = videoList.get(0).url;
                videoList.get(0).selected = true;
            }
            // Binding the play button must follow choosing videoUrl, since it checks that the URL
            // is not empty.
            bindPlayButton();
            setupVideoList();
        }
    }

    @Override
    public void onRateClick(String qtype, long qid, int position, int qcount, double tcr, int tcs) {
        Intent i = new Intent(getActivity(), OneStuOneQuestionActivity.class);
        i.putExtra("child", child);
        i.putExtra("task_id", taskId);
        i.putExtra("qtype", qtype);
        i.putExtra("qid", qid);
        i.putExtra("position", position);
        i.putExtra("q_count", qcount);
        i.putExtra("title", getString(R.string.parent_homework_detail));
        // Answers are shown when there are no errors or when total_error equals correct_num. For
        // example, 3 and 3 gives true, while 3 and 1 gives false.
        i.putExtra("show_correct", taskDetail.task_detail_info.total_error == 0 ||
                taskDetail.task_detail_info.total_error == taskDetail.task_detail_info.correct_num);
        i.putExtra("tcs", tcs);
        i.putExtra("tcr", tcr);
        startActivity(i);
    }


    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen sets the video area's height to MainConstants.screenWidth and hides the
        // host's tab and title; leaving restores coverHeight and shows both again.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = MainConstants.screenWidth;
            videoPart.setLayoutParams(layoutParams);
            tabView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = coverHeight;
            videoPart.setLayoutParams(layoutParams);
            tabView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }
}
