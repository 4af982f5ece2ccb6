/*
 * Shows a parent one student's result for a single question of a task. initData reads the
 * question, student and display flags from the launching intent and builds one request, which
 * loadQuestion sends again on every onResume. Each successful response goes through showQuestion.
 * It fills two knowledge lists, the rich question text, per-part answer rows, an optional
 * listening clip, the difficulty, the explanation and an analysis video. It also stores the
 * couldView and product fields that decide what is locked. Taps on locked areas or knowledge rows
 * start purchase or free-trial flows, and a successful free trial reloads the question. Video
 * position and fullscreen state live in shared fields read across pause, resume, state saving and
 * the back key.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchTaskStudentQuestionInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.ListenInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.TaskStudentQuestionInfo;
import edu.evbetra.parents.model.VideoViewHolder;
import edu.evbetra.parents.model.common.StudentOneQuestionInfo;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.VideoPlayerCallback;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OneStuOneQuestionActivity extends BaseActivity2 implements View.OnClickListener {
    private ParentsLoginResponse.Children child;
    private long questionId;
    private String qType;
    private View titleView;
    /**
     * Whether the correct answers are revealed. The intent sets it first, and initData then forces
     * it off when "tcs" is 1 or "tcr" is at least 1. It also picks showAnswerResults' limit and
     * the hidden-answer CSS and script in loadHtml.
     */
    private boolean showCorrect;
    private long taskId;
    private int position;
    private int questionCount;
    /**
     * Header height captured once, while in portrait, from the first bound video. Leaving
     * fullscreen restores the header to this height; 0 means not captured yet.
     */
    private int videoHeaderHeight;
    private TextView contentView;
    private TextView summaryView;
    private String title;
    private RecyclerView resultList;
    private AnswerResultAdapter resultAdapter;
    private List<QuestionType.Item> questionTypes;
    private List<SubQuestionResult> subResults;
    private KnowledgePointAdapter knowledgeAdapter;
    private KnowledgePointAdapter weaknessAdapter;
    private TextView levelView;
    private TextView explanationView;
    private TextView explanationTextView;
    /**
     * Copied from each question response together with couldTry, productId, productType and
     * subjectId. A value of 0 shows the purchase prompts, and onClick only acts when it is 0.
     */
    private int couldView;
    private int couldTry;
    private int productId;
    private int productType;
    private long subjectId;
    /**
     * Playback position in milliseconds. It is written in onPause (only while the video plays) and
     * in onRestoreInstanceState, and the prepared listener set in onResume seeks to it.
     */
    private int seekPosition;
    private UniversalVideoView videoView;
    private View videoHeaderView;
    private View questionWithoutVideoView;
    private View analysisWithoutVideoView;
    /**
     * Mirrors the video player's fullscreen state as reported through videoCallback.
     * dispatchKeyEvent reads it to decide whether back leaves fullscreen or closes the screen.
     */
    private boolean fullscreen;
    private NestedScrollView rootScrollView;
    private View analysisView;
    private View clickView;
    private ImageView typeIconView;
    private int subIndex;
    /**
     * When this equals "paper", showQuestion, AnswerResultAdapter.getLayoutId and bindResult
     * switch to their paper-specific branches.
     */
    private String resultFrom;
    /**
     * Built once in initData and reused unchanged for every reload, including those after a
     * successful free trial.
     */
    private FetchTaskStudentQuestionInput questionInput;
    /**
     * Created in initData and released only in onDestroy, so it outlives any number of question
     * reloads and listening taps.
     */
    private AudioPlayer audioHelper;
    private View listeningView;
    private View videoContainer;
    private ImageView voiceAnimView;

    /**
     * Maps a type id string to its display name by comparing it with each item's id written as a
     * string. If several items match, the last one's name is used. With null data or no match it
     * returns the id unchanged, so a type "7" with no item of id 7 shows as "7".
     */
    private String findTypeName(String qtype, List<QuestionType.Item> data) {
        String typeName = qtype;
        if (data != null) {
            for (QuestionType.Item item : data) {
                if (typeName.equals(String.valueOf(item.id))) {
                    typeName = item.name;
                }
            }
        }
        return typeName;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's key-down is intercepted; every other key event keeps the default
        // dispatch.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        // In fullscreen, back first leaves fullscreen instead of closing the screen. Returning
        // false without calling super keeps this key-down from reaching the default handling.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_one_student_one_question;
    }

    @Override
    protected void initData() {
        // The intent must carry a "child" extra, because child.cuid is read below with no null
        // check. Missing numeric ids default to -1 and missing counts default to 0.
        Intent data = getIntent();
        showCorrect = data.getBooleanExtra("show_correct", false);
        child = (ParentsLoginResponse.Children) data.getSerializableExtra("child");
        taskId = data.getLongExtra("task_id", -1L);
        qType = data.getStringExtra("qtype");
        questionId = data.getLongExtra("qid", -1L);
        position = data.getIntExtra("position", 0);
        questionCount = data.getIntExtra("q_count", 0);
        title = data.getStringExtra("title");
        int tcs = data.getIntExtra("tcs", 0);
        subIndex = data.getIntExtra("sub_index", 0);
        resultFrom = data.getStringExtra("result_from");
        double tcr = data.getDoubleExtra("tcr", 0);

        subResults = new ArrayList<>();
        // Question types come from the shared parent info. They are used for title text here and
        // for the template lookup in showAnswerResults.
        questionTypes = MainConstants.getParentInfo().question_type.data;
        audioHelper = new AudioPlayer();

        questionInput = new FetchTaskStudentQuestionInput();
        questionInput.qtype = qType;
        questionInput.suid = child.cuid;
        questionInput.taskid = taskId;
        questionInput.qid = questionId;
        questionInput.index = subIndex;
        // A "tcs" of 1 or a "tcr" of 1.0 or more disables revealed answers even if the caller
        // asked for them.
        if (1 == tcs || tcr >= 1) {
            showCorrect = false;
        }

        // Both adapters start with empty, mutable lists, because updateItems clears and refills
        // the same list instead of replacing it.
        knowledgeAdapter = new KnowledgePointAdapter(this, new ArrayList<TaskStudentQuestionInfo.KnowledgeItem>());
        weaknessAdapter = new KnowledgePointAdapter(this, new ArrayList<TaskStudentQuestionInfo.KnowledgeItem>());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The explanation banner and the analysis video's click overlay share one handler.
            // Both do nothing once couldView is non-zero.
            case R.id.question_explanation:
            case R.id.click_view:
                if (0 == couldView) {
                    // A product type of 1 opens the purchase dialog with a free-trial callback
                    // that reloads the question, so the unlocked content appears. Any other type
                    // goes straight to the purchase flow.
                    if (productType == 1) {
                        ParentsUtils.showPurchaseDialog(this, couldTry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                            @Override
                            public void onFreeUseSucceeded() {
                                loadQuestion(questionInput);
                            }
                        });
                    } else {
                        ParentsUtils.handlePurchase(this, productId, productType, child);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A clip that is still playing is paused and stopped before the player is released.
        if (audioHelper.isPlaying()) {
            audioHelper.pause();
            audioHelper.stop();
        }
        audioHelper.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while the video plays. A paused video keeps whatever position
        // was saved before.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (audioHelper.isPlaying()) {
            audioHelper.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key that onSaveInstanceState writes, so the two key strings must stay
        // identical.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The question is fetched on every resume, not just the first. Returning from a purchase
        // or trial screen therefore shows the latest lock state.
        loadQuestion(questionInput);
        if (videoView != null) {
            // videoView is only assigned after a question load has bound a video. The listener
            // seeks to the position saved in onPause or restored from state, then calls start().
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.seekTo(seekPosition);
                    videoView.start();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void setContentView() {
        // These attach knowledgeAdapter and weaknessAdapter, which initData creates, so initData
        // has to run before this method.
        setupKnowledgeList();
        setupWeaknessList();

        rootScrollView = (NestedScrollView) findViewById(R.id.root_scrollview);
        contentView = (TextView) findViewById(R.id.question_content);
        levelView = (TextView) findViewById(R.id.question_level);
        explanationView = (TextView) findViewById(R.id.question_explanation);
        explanationView.setOnClickListener(this);
        explanationTextView = (TextView) findViewById(R.id.question_explanation_textview);
        resultList = (RecyclerView) findViewById(R.id.student_answer_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        typeIconView = (ImageView) findViewById(R.id.iv_icon_question_type);
        summaryView = (TextView) findViewById(R.id.tv_question_summary);

        questionWithoutVideoView = findViewById(R.id.question_without_video);
        analysisWithoutVideoView = findViewById(R.id.analysis_without_video);
        analysisView = findViewById(R.id.analysis_text_and_video);
        // The click overlay is looked up inside the analysis block, not across the whole layout.
        clickView = analysisView.findViewById(R.id.click_view);
        clickView.setOnClickListener(this);
        listeningView = findViewById(R.id.view_listening);
        videoContainer = findViewById(R.id.rl_video);
        voiceAnimView = (ImageView) findViewById(R.id.voice_ani);

        // The summary line uses a 1-based index: position 0 with 5 questions passes 1 and 5 to the
        // string. Non-choice types also pass the type name from findTypeName.
        if ("choice".equals(qType)) {
            typeIconView.setImageResource(R.drawable.ic_choice);
            summaryView.setText(getString(R.string.correct_chosing_question, position + 1, questionCount));
        } else {
            typeIconView.setImageResource(R.drawable.ic_subject_other);
            String qTypeVal = findTypeName(qType, questionTypes);
            summaryView.setText(getString(R.string.correct_other_question, position + 1, questionCount, qTypeVal));
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> finish());
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView titleContent = (TextView) findViewById(R.id.parent_title_content);
        titleView = findViewById(R.id.title_view);
        // A non-empty "title" extra wins. Otherwise the title is built the same way as the summary
        // line in setContentView.
        if (TextUtils.isEmpty(title)) {
            if ("choice".equals(qType)) {
                titleContent.setText(getString(R.string.correct_chosing_question, position + 1, questionCount));
            } else {
                String typeName = findTypeName(qType, questionTypes);
                titleContent.setText(getString(R.string.correct_other_question, position + 1, questionCount, typeName));
            }
        } else {
            titleContent.setText(title);
        }
    }

    private void setupKnowledgeList() {
        RecyclerView knowledgeList = (RecyclerView) findViewById(R.id.rl_knowledge_point);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        knowledgeList.setLayoutManager(layoutManager);
        knowledgeList.setAdapter(knowledgeAdapter);
    }

    private void setupWeaknessList() {
        RecyclerView weaknessList = (RecyclerView) findViewById(R.id.rl_weakness_point);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        weaknessList.setLayoutManager(layoutManager);
        weaknessList.setAdapter(weaknessAdapter);
    }

    private void showAnswerResults(Context ctx, String studentAnswer, List<Object> correctAnswer, List<TaskStudentQuestionInfo.KnowledgeItem> wkps) {
        // The template of the first question type whose id matches qType is used. If nothing
        // matches, the template stays 0.
        int qTemplate = 0;
        for (QuestionType.Item item : MainConstants.getParentInfo().question_type.data) {
            if (qType.equals(item.id + "")) {
                qTemplate = item.template;
                break;
            }
        }

        // The limit passed on is 2 when answers are revealed and 10 otherwise.
        int showLimit = showCorrect ? 2 : 10;
        // subResults is replaced by a new list here, and a new adapter is created for it on each
        // load, instead of the old adapter being updated.
        subResults = HtmlUtils2.buildSubQuestionResults(ctx, studentAnswer, correctAnswer, qType, qTemplate, showLimit, resultFrom);
        StudentOneQuestionInfo info = new StudentOneQuestionInfo();
        info.qid = questionId;
        info.taskId = taskId;
        info.type = qType;
        info.wkps = wkps;
        resultAdapter = new AnswerResultAdapter(subResults, info);
        resultList.setAdapter(resultAdapter);
    }

    private void loadQuestion(FetchTaskStudentQuestionInput input) {
        // The progress dialog is dismissed in onNext or onError. onCompleted is left empty, so
        // both of those paths must dismiss it.
        showProgressDialog(R.string.loading);
        WebService.get().getTaskStudentQuestions(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskStudentQuestionInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // On a failed request the locked-video overlay is hidden, so the screen
                        // doesn't offer a purchase based on data that never arrived.
                        clickView.setVisibility(View.GONE);
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(TaskStudentQuestionInfo taskStudentQuestionInfo) {
                        dismissProgressDialog();
                        // Responses with a non-zero retcode only dismiss the dialog and leave the
                        // previous content on screen.
                        if (taskStudentQuestionInfo.retcode == 0) {
                            showQuestion(taskStudentQuestionInfo);
                        }
                    }
                });
    }

    private void showQuestion(TaskStudentQuestionInfo taskStudentQuestionInfo) {
        // An empty or null kps list hides the whole knowledge section. Otherwise the adapter's
        // contents are replaced.
        if (taskStudentQuestionInfo.kps == null || taskStudentQuestionInfo.kps.size() < 1) {
            findViewById(R.id.view_knowledge_view).setVisibility(View.GONE);
        } else {
            knowledgeAdapter.updateItems(taskStudentQuestionInfo.kps);
        }
        if (taskStudentQuestionInfo.wkps == null || taskStudentQuestionInfo.wkps.size() < 1) {
            findViewById(R.id.weakness_view).setVisibility(View.GONE);
        } else {
            weaknessAdapter.updateItems(taskStudentQuestionInfo.wkps);
        }
        // The student's answer is passed on as its Gson JSON form, whatever its type in the
        // response.
        String studentAnswer = new Gson().toJson(taskStudentQuestionInfo.answer);
        // For non-choice questions from a paper, only the options of sub-question subIndex are
        // added to the content. All other cases add the options of the whole question.
        if ("paper".equals(resultFrom) && !"choice".equals(qType)) {
            String contentHtml = HtmlUtils2.appendQuestionOptionsAt(taskStudentQuestionInfo.content, studentAnswer, subIndex);
            ParentsUtils.setRichText(contentView, contentHtml);
            showAnswerResults(this, studentAnswer, taskStudentQuestionInfo.results, taskStudentQuestionInfo.wkps);
        } else {
            String contentHtml = HtmlUtils2.appendQuestionOptions(taskStudentQuestionInfo.content, studentAnswer);
            ParentsUtils.setRichText(contentView, contentHtml);
            showAnswerResults(this, studentAnswer, taskStudentQuestionInfo.results, taskStudentQuestionInfo.wkps);
        }

        // These fields are kept for onClick, which runs later when the user taps a locked area.
        couldView = taskStudentQuestionInfo.couldview;
        couldTry = taskStudentQuestionInfo.couldtry;
        productId = taskStudentQuestionInfo.product_id;
        productType = taskStudentQuestionInfo.producttype;
        subjectId = taskStudentQuestionInfo.subject_id;
        // Here the overlay follows couldView alone. The video section below narrows this further
        // by whether a video URL exists.
        if (0 == couldView) {
            clickView.setVisibility(View.VISIBLE);
        } else {
            clickView.setVisibility(View.GONE);
        }

        // 听力题
        final String url = new ListenInfo(taskStudentQuestionInfo.listenurl).url;
        // Without a listening URL the player row is hidden and no click handler is attached.
        if (TextUtils.isEmpty(url)) {
            listeningView.setVisibility(View.GONE);
        } else {
            listeningView.setVisibility(View.VISIBLE);
            videoContainer.setOnClickListener(v -> {
                // Each tap first stops any clip already playing, so the clip restarts from the
                // beginning instead of overlapping.
                if (audioHelper.isPlaying()) {
                    audioHelper.pause();
                    audioHelper.stop();
                }
                try {
                    // Only URLs starting with "http" are loaded into the player. Other URLs fall
                    // through to setAnimView and start with whatever source the player already
                    // has.
                    if (url.startsWith("http")) {
                        if (!audioHelper.isPlaying()) {
                            audioHelper.init(this, Uri.parse(url));
                        } else {
                            audioHelper.reset(OneStuOneQuestionActivity.this, Uri.parse(url));
                            audioHelper.prepare();
                        }
                    }
                    audioHelper.setAnimView(voiceAnimView);
                    audioHelper.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            // The player row is sized to the screen width divided by 1.6. For a 1080 px wide
            // screen that is 675 px.
            params.width = (int) (MainConstants.screenWidth / 1.6);
            videoContainer.setLayoutParams(params);
        }

        // 问题难度
        String[] levels = getResources().getStringArray(R.array.question_level);
        int level = taskStudentQuestionInfo.level;
        // Levels are 1-based into the question_level array: level 1 shows levels[0]. Level 0,
        // negative levels, or levels past the array's end show the unknown-level text.
        if (level > 0 && level - 1 < levels.length) {
            levelView.setText(getString(R.string.parent_question_level, levels[level - 1]));
        } else {
            levelView.setText(R.string.parent_unknow_level);
        }

        // 问题解析文字部分
        if (TextUtils.isEmpty(taskStudentQuestionInfo.explanation)) {
            explanationView.setVisibility(View.GONE);
            explanationTextView.setVisibility(View.GONE);
            findViewById(R.id.video_splitor).setVisibility(View.GONE);
        } else {
            explanationView.setVisibility(View.VISIBLE);
            explanationTextView.setVisibility(View.VISIBLE);
            // When locked, the banner becomes a clickable, centered purchase prompt. A retail
            // subject shows the member text for that subject, a couldTry of 1 shows the trial
            // text, and anything else shows the buy text.
            if (0 == couldView) {
                explanationView.setClickable(true);
                explanationView.setGravity(Gravity.CENTER);
                explanationView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.boder_free_use_member));
                if (ParentsUtils.isRetailSubject2(subjectId)) {
                    explanationView.setText(Html.fromHtml(getString(R.string.new_yjsubject_buy_member_title)));
                } else if (1 == couldTry) {
                    explanationView.setText(Html.fromHtml(getString(R.string.try_member_title)));
                } else {
                    explanationView.setText(Html.fromHtml(getString(R.string.buy_member_title)));
                }
            } else {
                // When unlocked, the banner is not clickable, so onClick never fires from it and
                // it shows the explanation itself.
                explanationView.setClickable(false);
                ParentsUtils.setRichText(explanationView, taskStudentQuestionInfo.explanation);
            }
        }

        // 问题解析视频部分
        String videourl = taskStudentQuestionInfo.videourl;
        // When locked, the overlay is shown only if there is a video to unlock. When unlocked, the
        // earlier GONE still applies.
        if (0 == couldView) {
            if (!TextUtils.isEmpty(videourl)) {
                clickView.setVisibility(View.VISIBLE);
            } else {
                clickView.setVisibility(View.GONE);
            }
        }

        // A null holder leaves videoView and videoHeaderView unchanged. Later onResume and
        // fullscreen handling then work on the previous binding, or on none.
        VideoViewHolder holder = ParentsUtils.bindVideoView(analysisView, videoCallback, videourl, subjectId);
        if (holder != null) {
            videoHeaderView = holder.videoHeader;
            videoView = holder.videoView;
            // The height is captured only while it is still 0 and the device is in portrait, so a
            // load in landscape or in fullscreen doesn't record the enlarged header size.
            if (0 == videoHeaderHeight && Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                videoHeaderHeight = videoHeaderView.getLayoutParams().height;
            }
        }
    }

    private void loadLeakDetail(final String knowledgeId, final String knowledgeName) {
        // The request is skipped entirely when the child's cuid is 0, so the tap gives no feedback
        // in that case.
        if (child.cuid != 0) {
            showProgressDialog(R.string.loading);
            QueryLeakDetailInput input = new QueryLeakDetailInput();
            input.cuid = child.cuid;
            input.kpid = knowledgeId;
            input.qid = questionId;
            input.qtype = qType;
            WebService.get().getLeakPointDetail(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LeakPointDetailInfo>() {
                        @Override
                        public void onCompleted() {
                            // Unlike in loadQuestion, the dialog here is dismissed in onCompleted,
                            // which runs after onNext on success.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ParentsUtils.handleNetworkError(getApplicationContext(), e);
                        }

                        @Override
                        public void onNext(LeakPointDetailInfo leakPointDetailInfo) {
                            if (leakPointDetailInfo.retcode != 0) {
                                ToastUtils.showToast(getApplicationContext(), R.string.fetch_leak_point_detail_failed);
                            } else {
                                // A couldview of 1 opens the lessons directly. Otherwise the same
                                // purchase or free-trial split as onClick is applied, but with the
                                // product id and type taken from this response.
                                if (1 == leakPointDetailInfo.couldview) {
                                    openLeakPoints(leakPointDetailInfo.lessons, knowledgeName);
                                } else {
                                    if (leakPointDetailInfo.producttype == 1) {
                                        ParentsUtils.showPurchaseDialog(OneStuOneQuestionActivity.this, leakPointDetailInfo.couldtry, subjectId, child,
                                                new FreeUseMemberDialog.FreeUseCallback() {
                                                    @Override
                                                    public void onFreeUseSucceeded() {
                                                        // A successful trial reloads the question, not the
                                                        // lesson details, so the user has to tap the
                                                        // knowledge row again.
                                                        loadQuestion(questionInput);
                                                    }
                                                });
                                    } else {
                                        ParentsUtils.handlePurchase(OneStuOneQuestionActivity.this, leakPointDetailInfo.product, leakPointDetailInfo
                                                .producttype, child);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void openLeakPoints(List<LeakPointDetailInfo.KnowledgeItem> data, String knowledgeName) {
        // A null or empty lesson list only shows a toast. The list is sent as a Serializable extra
        // together with the knowledge name and subject.
        if (data != null && data.size() >= 1) {
            Intent intent = new Intent(OneStuOneQuestionActivity.this, QuestionResolveActivityV2.class);
            intent.putExtra("data", (Serializable) data);
            intent.putExtra("knowledgename", knowledgeName);
            intent.putExtra("subject_id", subjectId);
            startActivity(intent);
        } else {
            toast(R.string.have_no_leak_point_detail);
        }
    }

    /**
     * Shows knowledge items with a learn button each. Tapping the button calls loadLeakDetail with
     * that item's id and name.
     */
    private class KnowledgePointAdapter extends RecyclerView.Adapter {
        private List<TaskStudentQuestionInfo.KnowledgeItem> items;
        private Context context;

        private KnowledgePointAdapter(Context context, List<TaskStudentQuestionInfo.KnowledgeItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A null argument keeps the current items. Otherwise the owned list is emptied, refilled
         * and redrawn, so the list handed to the constructor must be mutable.
         */
        private void updateItems(List<TaskStudentQuestionInfo.KnowledgeItem> tmp) {
            if (tmp != null) {
                items.clear();
                items.addAll(tmp);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((KnowledgePointViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public KnowledgePointViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.linked_knowledge_point, parent, false);
            return new KnowledgePointViewHolder(view);
        }

        public void bindItem(KnowledgePointViewHolder holder, int position) {
            // A null entry leaves the recycled row as it was, with no text or click listener set.
            TaskStudentQuestionInfo.KnowledgeItem knowledge = items.get(position);
            if (knowledge != null) {
                holder.nameView.setText(knowledge.knowledgename);
                holder.learnView.setOnClickListener(new KnowledgeClickListener(knowledge));
            }
        }

        private class KnowledgeClickListener implements View.OnClickListener {
            private TaskStudentQuestionInfo.KnowledgeItem knowledge;

            private KnowledgeClickListener(TaskStudentQuestionInfo.KnowledgeItem knowledge) {
                this.knowledge = knowledge;
            }

            @Override
            public void onClick(View v) {
                loadLeakDetail(knowledge.knowledgeid, knowledge.knowledgename);
            }
        }
    }

    private class KnowledgePointViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView learnView;

        private KnowledgePointViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            learnView = (TextView) itemView.findViewById(R.id.tv_learn);
        }
    }

    /**
     * Builds one row per sub-question result. Each row gets a WebView answer, an optional
     * correct-answer table, and a five-column grid of process images.
     */
    private class AnswerResultAdapter extends BaseRecyclerAdapter2<SubQuestionResult, AnswerResultAdapter.AnswerViewHolder> {
        private StudentOneQuestionInfo info;

        private AnswerResultAdapter(List<SubQuestionResult> data, StudentOneQuestionInfo info) {
            super(data);
            this.info = info;
        }

        @Override
        protected int getLayoutId() {
            // Paper results and other results use different row layouts, and bindResult's branches
            // rely on the matching views.
            return "paper".equals(resultFrom) ? R.layout.item_student_anser_result : R.layout.item_student_anser_result_common;
        }

        @Override
        protected AnswerViewHolder newViewHolder(View view) {
            return new AnswerViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, because the results carry no id of their own.
            return position;
        }

        @Override
        public void onBindViewHolder(AnswerViewHolder holder, int position) {
            bindResult(holder, position);
        }

        public void bindResult(AnswerViewHolder holder, int position) {
            SubQuestionResult subQuestionResult = items.get(position);
            if (subQuestionResult != null) {
                DisplayMetrics displayMetrics = OneStuOneQuestionActivity.this.getResources().getDisplayMetrics();
                // Because density equals densityDpi / 160, this works out to 2 × row_num × the px
                // size of dimen_dp_10. For example, with 3 rows and a 30 px dimension the height
                // is 180 px.
                int height = (int) (displayMetrics.density * (subQuestionResult.row_num * OneStuOneQuestionActivity.this.getResources().getDimension(R
                        .dimen.dimen_dp_10)) * 320 / displayMetrics.densityDpi);
                if ("paper".equals(resultFrom)) {
                    // For paper results, q_type 1 shows the student's answer in a WebView sized by
                    // row count. Type 2 shows the label and, when answers are revealed, the
                    // correct-answer table. Every other type shows only the label.
                    if (subQuestionResult.q_type == 1) {
                        holder.labelView.setVisibility(View.GONE);
                        holder.answerView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        holder.answerView.setLayoutParams(params);
                        loadHtml(holder.answerView, subQuestionResult.q_result, true);
                    } else if (subQuestionResult.q_type == 2) {
                        holder.answerView.setVisibility(View.GONE);
                        holder.labelView.setVisibility(View.VISIBLE);
                        if (showCorrect) {
                            String answerHtml = buildTable(subQuestionResult.q_result);
                            loadHtml(holder.rightAnswerView, answerHtml, true);
                        }
                    } else {
                        holder.answerView.setVisibility(View.GONE);
                        holder.labelView.setVisibility(View.VISIBLE);
                    }
                    holder.processList.setLayoutManager(new GridLayoutManager(getBaseContext(), 5));
                    // Each row hands its own copy of info, carrying that row's ratio, to its
                    // ProcessAdapter.
                    StudentOneQuestionInfo rowInfo = copyInfo();
                    rowInfo.ratio = subQuestionResult.ratio;
                    holder.processList.setAdapter(new ProcessAdapter(getBaseContext(), subQuestionResult.q_process, rowInfo));
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    holder.answerView.setLayoutParams(params);
                    loadHtml(holder.answerView, subQuestionResult.q_result, true);
                    holder.processList.setLayoutManager(new GridLayoutManager(getBaseContext(), 5));
                    StudentOneQuestionInfo rowInfo = copyInfo();
                    rowInfo.ratio = subQuestionResult.ratio;
                    holder.processList.setAdapter(new ProcessAdapter(getBaseContext(), subQuestionResult.q_process, rowInfo));
                }
            }
        }

        /**
         * Copies every field except ratio, which each row sets itself. The wkps list is shared by
         * reference, not duplicated.
         */
        private StudentOneQuestionInfo copyInfo() {
            StudentOneQuestionInfo copy = new StudentOneQuestionInfo();
            copy.qid = info.qid;
            copy.taskId = info.taskId;
            copy.type = info.type;
            copy.wkps = info.wkps;
            return copy;
        }

        // Puts every second <th> cell of the answer into its own table row.
        private String buildTable(String rightAnswer) {
            // The "." in the pattern doesn't cross line breaks, so a <th> cell that spans lines is
            // not matched. For the matches A, B, C, D, only B and D become rows, because flag
            // alternates 0, 1, 0, 1.
            StringBuilder builder = new StringBuilder();
            builder.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
            Pattern pattern = Pattern.compile("(<th.*?</th>)");
            Matcher matcher = pattern.matcher(rightAnswer);
            int flag = 0;
            while (matcher.find()) {
                if (flag != 0) {
                    builder.append("<tr>");
                    String c = matcher.group();
                    builder.append(c);
                    builder.append(" </tr>");
                }
                if (flag == 0) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            }
            builder.append("</table>");
            return builder.toString();
        }

        private void loadHtml(WebView webView, String content, boolean mathJaxIncluded) {
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE HTML><html>");
            html.append("<head>");
            html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
            // When answers are hidden, a CSS rule and hide_answer.js are added around the content.
            if (!showCorrect) {
                html.append(" <style>.hidden_answer {display: none;}</style>");
            }
            if (mathJaxIncluded) {
                // The MathJax script's relative path resolves against the base URL given to
                // loadDataWithBaseURL below.
                html.append("<script type=\"text/javascript\" async src=\"mathjax/MathJax.js?config=MML_CHTML\"></script>");
                html.append("</head>");
            }
            html.append("<body>");
            // The content passes through replaceUnderlineBlanks with a start value of 0 before it
            // is embedded.
            html.append(HtmlUtils2.replaceUnderlineBlanks(content, 0));
            if (!showCorrect) {
                html.append("<script type=\"text/javascript\" src=\"hide_answer.js\"></script>");
            }
            html.append("</body>");
            html.append("</html>");
            // JavaScript must be on for MathJax and hide_answer.js to run. Both scripts load from
            // the app's formula asset folder through the file base URL.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("file:///android_asset/formula/", html.toString(), "text/html", "utf-8", null);
        }

        class AnswerViewHolder extends RecyclerView.ViewHolder {
            public WebView answerView;
            public WebView rightAnswerView;
            public RecyclerView processList;
            public TextView labelView;

            public AnswerViewHolder(View view) {
                super(view);
                answerView = (WebView) view.findViewById(R.id.student_answer);
                processList = (RecyclerView) view.findViewById(R.id.rv_process);
                labelView = (TextView) view.findViewById(R.id.tv_label);
                rightAnswerView = (WebView) view.findViewById(R.id.right_answer);
            }
        }
    }

    /**
     * Holds one process cell: its image, its teacher-voice count, and the view that contains the
     * count.
     */
    public class ProcessViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView voiceCount;
        public View voiceView;

        private ProcessViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.process_img);
            voiceCount = (TextView) itemView.findViewById(R.id.voice_count);
            voiceView = itemView.findViewById(R.id.process_voice_view);
        }
    }

    /**
     * Shows a row's process images in the grid. Tapping an image opens the note result screen with
     * the row's info, the whole image list and the tapped position.
     */
    public class ProcessAdapter extends RecyclerView.Adapter {
        private ArrayList<PicAndVoiceItem> pics;
        private Context context;
        private StudentOneQuestionInfo info;

        private ProcessAdapter(Context context, List<PicAndVoiceItem> pics, StudentOneQuestionInfo info) {
            this.context = context;
            // The items are copied into a new ArrayList, so a null input becomes an empty list.
            // The copy is also the Serializable list sent as FORWARD_DATA.
            this.pics = new ArrayList<>();
            if (pics != null) {
                this.pics.addAll(pics);
            }
            this.info = info;
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((ProcessViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ProcessViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.teacher_item_question_process_lit, null);
            return new ProcessViewHolder(view);
        }

        public void bindItem(ProcessViewHolder holder, int position) {
            PicAndVoiceItem item = pics.get(position);
            // Only non-empty "http" image URLs are loaded and made clickable. Other items still
            // show their voice count.
            if (!TextUtils.isEmpty(item.img) && item.img.startsWith("http")) {
                holder.image.setImageURI(Uri.parse(item.img));
                holder.image.setOnClickListener((View v) -> {
                    Intent intent = new Intent(OneStuOneQuestionActivity.this, HomeWorkNoteResultActivity.class);
                    intent.putExtra("TASK_INFO", info);
                    intent.putExtra("FORWARD_DATA", pics);
                    intent.putExtra("position", position);
                    startActivity(intent);
                });
            }
            // The voice view is shown only for a non-empty teachervoice list. A null list or an
            // empty one hides it.
            if (item.teachervoice != null) {
                holder.voiceView.setVisibility(item.teachervoice.size() > 0 ? View.VISIBLE : View.GONE);
                holder.voiceCount.setText(String.valueOf(item.teachervoice.size()));
            } else {
                holder.voiceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the bound video player when fullscreen changes. It updates the fullscreen flag
     * read by dispatchKeyEvent and resizes the video header.
     */
    VideoPlayerCallback videoCallback = new VideoPlayerCallback() {
        @Override
        public void onFullscreenChanged(boolean isFullScreen) {
            fullscreen = isFullScreen;
            if (isFullScreen) {
                // Entering fullscreen hides the question, the analysis text and the title. The
                // header height is then set to the stored screen width with the width matching the
                // parent.
                questionWithoutVideoView.setVisibility(View.GONE);
                analysisWithoutVideoView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);

                ViewGroup.LayoutParams lp = videoHeaderView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = MainConstants.screenWidth;
                videoHeaderView.setLayoutParams(lp);
            } else {
                questionWithoutVideoView.setVisibility(View.VISIBLE);
                analysisWithoutVideoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams lp = videoHeaderView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Leaving fullscreen restores the portrait height captured in showQuestion.
                lp.height = videoHeaderHeight;
                videoHeaderView.setLayoutParams(lp);

                // The scroll to the bottom is posted 200 ms later so it runs after the views shown
                // again have been laid out, keeping the video in view.
                ParentsUtils.postToMainThreadDelayed(() -> rootScrollView.fullScroll(NestedScrollView.FOCUS_DOWN), 200);
            }
        }
    };
}
