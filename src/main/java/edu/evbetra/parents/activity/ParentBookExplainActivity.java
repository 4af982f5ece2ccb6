/*
 * Shows one lesson to a parent for a chosen child: details fetched by subject, grade, textbook
 * version, volume and unit, a video list with a player, star levels, a knowledge description in a
 * WebView and practice questions grouped by level. initData reads the intent extras and resolves
 * the child, and every onResume builds a request and calls fetchLesson. A successful response goes
 * to bindLesson, which fills the fields shared with the click handlers and, when viewing is
 * allowed, sets up the player and the list. Playback position is carried in seekPosition across
 * pause, state saving and resume.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchYjLessonInput;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.YjLessonDetailInfo;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentBookExplainActivity extends BaseActivity2 implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    private String gradeId;
    private String volId;
    private String unitId;
    private String textbookVerId;
    private long subjectId;
    private ParentsLoginResponse.Children currentChild;
    private UniversalVideoView videoView;
    private ImageView videoBackground;
    private ImageView videoBackgroundVideo;
    private View videoPart;
    /**
     * Layout height of the video area, captured once in initVideoPlayer while not fullscreen, so
     * onScaleChange can restore it after fullscreen changes that height.
     */
    private int videoHeight;
    /**
     * Last known playback position from the video view, stored on pause and on playback start,
     * saved in the instance state and sought to on resume.
     */
    private int seekPosition;
    private boolean fullscreen;
    private String videoUrl;
    private TextView lessonTitle;
    /**
     * Copied from couldtry in bindLesson and passed to the purchase dialog when the lock overlay
     * is tapped.
     */
    private int canTry;
    /**
     * Copied from couldview in bindLesson; 0 keeps the click overlay shown, skips player and list
     * setup and makes playVideo ignore taps.
     */
    private int canView;
    private View clickView;
    private View exceptVideoView;
    private List<ImageView> starImages = new ArrayList<>();
    private TextView chapterText;
    private List<VideoInfo> videos = new ArrayList<>();
    /**
     * Index of the video picked in the list; -1 means none, in which case bindLesson falls back to
     * the first video.
     */
    private int selectedPosition = -1;
    private View videoViewGroup;
    private String knowledgeDesc;
    private View trainContainer;
    private WebView knowledgeWebView;
    private TextView knowledgeButton;
    private InnerListView videoList;
    /**
     * All questions parsed from quizcontent; the three lists below split them by level and are
     * what the level buttons open.
     */
    private List<QuestionDetailInfo> questions = new ArrayList<>();
    private List<QuestionDetailInfo> basisQuestions = new ArrayList<>();
    private List<QuestionDetailInfo> consolidationQuestions = new ArrayList<>();
    private List<QuestionDetailInfo> improveQuestions = new ArrayList<>();

    /**
     * 获取子女
     */
    private void selectChild(long cuid) {
        // A non-zero id is looked up in the logged-in parent's children; if no child matches,
        // currentChild keeps its previous value. Zero means use the child stored as JSON in
        // preferences, or null when nothing is stored.
        ParentsLoginResponse.Children child;
        if (0 != cuid) {
            List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).cuid == cuid) {
                    currentChild = children.get(i);
                    break;
                }
            }
        } else {
            String ChildStr = PreferencesUtils.getString(ParentBookExplainActivity.this, PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(ChildStr)) {
                Gson gson = new Gson();
                child = gson.fromJson(ChildStr, ParentsLoginResponse.Children.class);
            } else {
                child = null;
            }
            currentChild = child;
        }
    }

    /**
     * Adapter over the activity's own videos list (the same list object is passed in), so clear
     * and addAll in bindLesson change its data directly.
     */
    private class VideoAdapter extends BaseAdapter {
        private List<VideoInfo> items;

        private VideoAdapter(List<VideoInfo> items) {
            if (null == items) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
        }

        /**
         * Marks exactly the item at the given index as selected and clears the rest; an index
         * outside the list, such as -1, clears every item.
         */
        private void updateSelection(int selectedPosition) {
            for (int i = 0; i < items.size(); i++) {
                if (i != selectedPosition) {
                    items.get(i).selected = false;
                } else {
                    items.get(i).selected = true;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield a new empty VideoInfo rather than null.
            return items != null && position < items.size() && position >= 0 ? items.get(position) : new VideoInfo();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_book_explain, null);
                holder.positionText = (TextView) convertView.findViewById(R.id.position);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoInfo video = items.get(position);
            if (null != video) {
                // The label is one-based: the item at position 0 is shown with the number 1.
                holder.positionText.setText(getString(R.string.title_position, position + 1));
                holder.nameText.setText(video.title);
                if (video.selected) {
                    holder.thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.icon_book_explain_video));
                } else {
                    holder.thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.icon_book_explain_video));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView positionText;
            private TextView nameText;
            private ImageView thumbnail;
        }
    }

    private void playVideo(AdapterView<?> parent, int position) throws Exception {
        // Taps on the video already selected, or any tap while viewing is not allowed, do nothing.
        if (selectedPosition != position && 0 != canView) {
            videoUrl = videos.get(position).url;
            selectedPosition = position;
            ((VideoAdapter) parent.getAdapter()).updateSelection(position);
            // Both cover images are shown while the new source starts, then hidden by the delayed
            // task about one second later.
            videoBackgroundVideo.setVisibility(View.VISIBLE);
            videoBackground.setVisibility(View.VISIBLE);
            // The current stream is stopped before the new path is set.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView.setVideoPath(videoUrl);
            videoView.requestFocus();
            videoView.start();
            new Handler().postDelayed(() -> {
                if (null != videoBackground) {
                    videoBackgroundVideo.setVisibility(View.GONE);
                    videoBackground.setVisibility(View.GONE);
                }
            }, 1000L);
        }
    }

    @Override
    protected void setContentView() {
        // Finds the static views and wires the level buttons, the lock overlay and the knowledge
        // toggle to this activity's onClick; the player itself is set up later in initVideoPlayer.
        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        findViewById(R.id.view_basis).setOnClickListener(this);
        findViewById(R.id.view_consolidation).setOnClickListener(this);
        findViewById(R.id.view_improve).setOnClickListener(this);
        lessonTitle = (TextView) findViewById(R.id.lesson_title);
        exceptVideoView = findViewById(R.id.view_except_video);
        chapterText = (TextView) findViewById(R.id.tv_chapter);
        starImages.add((ImageView) findViewById(R.id.iv_basis));
        starImages.add((ImageView) findViewById(R.id.iv_consolidation));
        starImages.add((ImageView) findViewById(R.id.iv_improve));
        clickView = findViewById(R.id.click_view);
        clickView.setOnClickListener(this);
        videoViewGroup = findViewById(R.id.video_view_group);
        trainContainer = findViewById(R.id.train_container);
        knowledgeWebView = (WebView) findViewById(R.id.tv_knowledge_desc);
        knowledgeButton = (TextView) findViewById(R.id.action_knowledge);
        knowledgeButton.setOnClickListener(this);
        videoList = (InnerListView) findViewById(R.id.video_list);
        videoBackgroundVideo = (ImageView) findViewById(R.id.video_bkg_video);
        // Needs subjectId, so initData must already have run when this is called.
        ParentsUtils.setSubjectBackground(videoBackgroundVideo, subjectId);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_yj_lesson);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        // The child id arrives under the key "suid"; a missing extra gives 0, which makes
        // selectChild fall back to the stored child.
        long cuid = getIntent().getLongExtra("suid", 0L);
        textbookVerId = getIntent().getStringExtra("verid");
        subjectId = getIntent().getLongExtra("subject_id", 0L);
        gradeId = getIntent().getStringExtra("gradeid");
        volId = getIntent().getStringExtra("volid");
        unitId = getIntent().getStringExtra("unitid");
        selectChild(cuid);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_book_explain;
    }

    /**
     * Shows a progress dialog, runs the request on the IO scheduler and handles the result on the
     * main thread; the dialog is dismissed on both success and error.
     */
    private void fetchLesson(FetchYjLessonInput input) {
        showProgressDialog(R.string.loading);
        WebService.get()
                .getLessonDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<YjLessonDetailInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.get_yj_lesson_book_failed);
                    }

                    @Override
                    public void onNext(YjLessonDetailInfo response) {
                        dismissProgressDialog();
                        // A non-zero retcode only shows a toast and leaves the screen as it was.
                        if (response.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.get_yj_lesson_book_failed);
                            return;
                        }
                        // A showview of 0 means there is no lesson to display, so the activity
                        // closes after the toast.
                        if (0 == response.showview) {
                            ToastUtils.showToast(getApplicationContext(), R.string.have_no_lesson_course);
                            finish();
                        } else {
                            bindLesson(response);
                        }
                    }
                });
    }

    /**
     * 展示一节课的内容
     */
    private void bindLesson(YjLessonDetailInfo detailInfo) {
        // Fills the header, videos, knowledge text and question lists from one response; it runs
        // again on each resume, so every step must tolerate being repeated on the same views and
        // lists.
        canView = detailInfo.couldview;
        canTry = detailInfo.couldtry;
        //章节标签
        showChapter(detailInfo);
        //星级
        showStars(detailInfo.level_list);
        //标题
        lessonTitle.setText(detailInfo.name);
        videos.clear();
        videos.addAll(ParentsUtils.parseVideoInfoList(detailInfo.videoobjlist));
        if (detailInfo.couldview == 0) {
            clickView.setVisibility(View.VISIBLE);
        } else {
            // A stored selection may no longer exist after a refetch; for example, index 3 with
            // only two videos resets to -1 and the first video is used instead.
            if (selectedPosition >= videos.size()) {
                selectedPosition = -1;
            }
            if (-1 != selectedPosition) {
                videoUrl = videos.get(selectedPosition).url;
                videos.get(selectedPosition).selected = true;
            } else if (!videos.isEmpty()) {
                videoUrl = videos.get(0).url;
                videos.get(0).selected = true;
            }
            clickView.setVisibility(View.GONE);
            initVideoPlayer();
            initVideoList();
        }

        //展示知识点html
        knowledgeDesc = detailInfo.knowledgedesc;
        ParentsUtils.loadFormula(knowledgeWebView, knowledgeDesc);

        //如果科目是零售，知识储备放到知识点框里，知识储备训练框隐藏
        if (ParentsUtils.isRetailSubject2(subjectId)){
            trainContainer.setVisibility(View.GONE);
            knowledgeWebView.setVisibility(View.VISIBLE);
            knowledgeButton.setVisibility(View.GONE);
        } else {
            trainContainer.setVisibility(View.VISIBLE);
            knowledgeWebView.setVisibility(View.GONE);
            knowledgeButton.setVisibility(View.VISIBLE);
        }

        try {
            questions.clear();
            // Questions are read from questionList[0][1] in the quiz JSON, and each entry must
            // have an id and a level; a missing key throws and is caught below.
            JSONObject quizContent = new JSONObject(detailInfo.quizcontent);
            JSONArray questionJsonArray = quizContent.getJSONArray("questionList")
                    .getJSONArray(0).getJSONArray(1);
            for (int i = 0; i < questionJsonArray.length(); i++) {
                QuestionDetailInfo quiz = new QuestionDetailInfo();
                quiz.id = questionJsonArray.getJSONObject(i).getLong("id");
                quiz.level = questionJsonArray.getJSONObject(i).getInt("level");
                questions.add(quiz);
            }
            // The level lists are cleared only after the whole array has parsed, so if parsing
            // throws they keep the previous fetch's contents.
            basisQuestions.clear();
            consolidationQuestions.clear();
            improveQuestions.clear();
            if (questions.size() > 0){
                for (QuestionDetailInfo questionDetailInfo : questions) {
                    if (1 == questionDetailInfo.level) {
                        basisQuestions.add(questionDetailInfo);
                    } else if (2 == questionDetailInfo.level) {
                        consolidationQuestions.add(questionDetailInfo);
                    } else {
                        improveQuestions.add(questionDetailInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开习题列表预览
     */
    private void openQuestionPreview(List<QuestionDetailInfo> questions) {
        // An empty list only shows a toast. Otherwise the questions go to the preview screen as a
        // JSON string with the knowledge text, the subject id and the child id (null when there is
        // no child).
        if (0 == questions.size()) {
            ToastUtils.showToast(getApplicationContext(), R.string.have_no_lesson_question);
        } else {
            Intent launchIntent = new Intent(ParentBookExplainActivity.this, ParentPreViewYjLessonActivity.class);
            launchIntent.putExtra("str_list", new Gson().toJson(questions));
            launchIntent.putExtra("knowledge", knowledgeDesc);
            launchIntent.putExtra("subject_id", subjectId);
            launchIntent.putExtra("stu_uid", null != currentChild ? String.valueOf(currentChild.cuid) : null);
            startActivity(launchIntent);
        }
    }

    /**
     * 显示章节
     */
    private void showChapter(YjLessonDetailInfo detailInfo) {
        // Uses only the first tag of the first chapter entry and drops everything up to and
        // including the first ">>"; for example "Unit 1>>Fractions" shows as "Fractions", and text
        // with no ">>" is shown whole.
        List<YjLessonDetailInfo.ChapterInfo> sgttaglistName = detailInfo.sgttaglist_name;
        if (sgttaglistName.size() > 0) {
            List<String> sgttags = sgttaglistName.get(0).sgttag_string;
            if (null != sgttags && sgttags.size() > 0) {
                String chapter = sgttags.get(0);
                if (!TextUtils.isEmpty(chapter)) {
                    int start = chapter.indexOf(">>");
                    start = start < 0 ? 0 : start + 2;
                    chapterText.setText(chapter.substring(start, chapter.length()));
                }
            }
        }
    }

    /**
     * 显示星级
     */
    private void showStars(List<Integer> levels) {
        // Levels 1 to 3 fill the star at index 0 to 2; other values are ignored. Stars are only
        // ever set to filled here, never cleared.
        if (!ParentsUtils.isCollectionEmpty(levels)) {
            for (Integer level : levels) {
                if (level >= 1  && level <= 3){
                    starImages.get(level - 1).setImageResource(R.drawable.star);
                }
            }
        }
    }

    /**
     * 初始化视频播放
     */
    private void initVideoPlayer() {
        // Nothing is set up when no video URL was chosen, so videoView stays null and the
        // lifecycle methods that check it skip playback handling.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPart = findViewById(R.id.video_part);
            videoPart.setVisibility(View.VISIBLE);
            videoView = (UniversalVideoView) findViewById(R.id.video_id);
            UniversalMediaController mediaController = (UniversalMediaController) findViewById(R.id.video_controller);
            videoBackground = (ImageView) findViewById(R.id.video_bkg);
            videoBackgroundVideo = (ImageView) findViewById(R.id.video_bkg_video);
            ParentsUtils.setSubjectBackground(videoBackgroundVideo, subjectId);
            // Taken only while still zero, so later calls cannot record a fullscreen height.
            if (videoHeight == 0) {
                videoHeight = videoPart.getLayoutParams().height;
            }

            videoView.setMediaController(mediaController);
            videoView.setVideoViewCallback(this);
            // When a video ends the cover images return, and tapping them replays the current URL
            // from the start.
            videoView.setOnCompletionListener(mediaPlayer -> {
                videoBackgroundVideo.setVisibility(View.VISIBLE);
                videoBackground.setVisibility(View.VISIBLE);
            });
            videoBackground.setOnClickListener(v -> {
                videoView.setVideoPath(videoUrl);
                videoView.requestFocus();
                videoView.start();
                new Handler().postDelayed(() -> {
                    if (null != videoBackground) {
                        videoBackgroundVideo.setVisibility(View.GONE);
                        videoBackground.setVisibility(View.GONE);
                    }
                }, 1000L);
            });
        }
    }

    private void initVideoList() {
        // The adapter and click listener are installed only when there is at least one video.
        if (null != videos && videos.size() > 0) {
            VideoAdapter videoAdapter = new VideoAdapter(videos);
            videoList.setAdapter(videoAdapter);
            // Carries a selection that survived a refetch over to the new adapter.
            if (-1 != selectedPosition) {
                videoAdapter.updateSelection(selectedPosition);
            }
            videoList.setOnItemClickListener((parent, view1, position, id1) -> {
                try {
                    playVideo(parent, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, Back only leaves fullscreen; onScaleChange then restores the layout.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded before pausing, and only while playing, so a paused video keeps
        // the position stored earlier.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the playback position across activity recreation; onRestoreInstanceState reads it
        // back under the same key.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Restores the stored position before refetching; the lesson is refetched on every
            // resume, including after returning from the preview screen.
            videoView.seekTo(seekPosition);
        }
        FetchYjLessonInput input = new FetchYjLessonInput();
        input.subjectid = subjectId;
        input.gradeid = gradeId;
        input.textbookverid = textbookVerId;
        input.textbookvolid = volId;
        input.textbookunitid = unitId;
        // The student id is sent only when a child is known and its id is non-zero.
        if (null != currentChild && 0 != currentChild.cuid) {
            input.student_uid = String.valueOf(currentChild.cuid);
        }
        fetchLesson(input);
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (null != videoView) {
            // Records the position at the moment playback starts.
            seekPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = MainConstants.screenWidth;
            videoPart.setLayoutParams(layoutParams);
            exceptVideoView.setVisibility(View.GONE);
            findViewById(R.id.parents_title_layout).setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoHeight;
            videoPart.setLayoutParams(layoutParams);
            exceptVideoView.setVisibility(View.VISIBLE);
            findViewById(R.id.parents_title_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_basis:
                openQuestionPreview(basisQuestions);
                break;
            case R.id.view_consolidation:
                openQuestionPreview(consolidationQuestions);
                break;
            case R.id.view_improve:
                openQuestionPreview(improveQuestions);
                break;
            case R.id.click_view:
                // The overlay acts only while viewing is locked; a successful free trial calls
                // onResume, which refetches the lesson so the new couldview value takes effect.
                if (0 == canView) {
                    ParentsUtils.showPurchaseDialog(ParentBookExplainActivity.this, canTry, subjectId, currentChild, new FreeUseMemberDialog.FreeUseCallback() {
                        @Override
                        public void onFreeUseSucceeded() {
                            onResume();
                        }
                    });
                }
                break;
            case R.id.action_knowledge:
                // Switches between the knowledge text and the video list with training area, so
                // only one of the two is visible at a time.
                if (knowledgeWebView.getVisibility() == View.GONE){
                    videoList.setVisibility(View.GONE);
                    trainContainer.setVisibility(View.GONE);
                    knowledgeWebView.setVisibility(View.VISIBLE);
                } else {
                    videoList.setVisibility(View.VISIBLE);
                    trainContainer.setVisibility(View.VISIBLE);
                    knowledgeWebView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
