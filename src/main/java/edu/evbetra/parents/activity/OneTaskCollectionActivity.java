/*
 * Shows a parent the results of one child's homework task, built from three requests started
 * together when the screen opens: task detail, a rank and score summary, and per-question class
 * averages. Each response fills its own part of the screen: the detail builds the answer-card
 * grid, the summary fills the header figures and progress ring, and the averages feed a histogram
 * list. The detail and summary responses also store values that the click handlers read later to
 * open per-question, wrong-question, analysis, weak-point and lesson screens. A revoked task sets
 * isFinished and closes the screen, after which summary and average responses are ignored.
 */
package edu.evbetra.parents.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.library.view.ProgressRingView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneTaskDetailInput;
import edu.evbetra.parents.model.FetchOneTaskRankInput;
import edu.evbetra.parents.model.FetchQuestionAbstractInput;
import edu.evbetra.parents.model.OneTaskQuestionAbstractInfo;
import edu.evbetra.parents.model.OneTaskRankCollectionInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.model.ReportMessageCheckedInput;
import edu.evbetra.parents.model.ReportNotifiedInput;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.QuestionResultHelper;
import edu.evbetra.parents.utils.ReportIntegralService;
import edu.evbetra.parents.view.dialog.HorizontalHistogramView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The screen is driven through the getContentLayout, setHeader, initData and setContentView hooks
 * of BaseActivity2, which decides when they run.
 */
public class OneTaskCollectionActivity extends BaseActivity2 implements View.OnClickListener {

    private long mTaskId;
    private String mResultFrom;
    /**
     * Set only by the rank response, so it stays 0 until then and the wrong-question link shows
     * the "no error" toast before that response arrives.
     */
    private int mWrongNum;
    /**
     * Question count from the rank response, forwarded as q_count to the per-question screen.
     */
    private int mTotalNum;
    private ParentsLoginResponse.Children mCurrentChild;
    private TextView mTotal;
    private TextView mCorrectNum;
    private TextView mTaskRank;
    private TextView mTaskRankLabel;
    private TextView mClassRatio;
    private TextView mClassRatioLabel;
    private TextView mAnswerCard;
    private TextView mRatio;
    private TextView mErrorCount;
    private TextView mAnalysis;
    private TextView mScore;

    private FetchOneTaskDetailInput mInput;
    private FetchOneTaskRankInput mFetchTaskRankInput;
    private ReportMessageCheckedInput mReportInput;
    private ProgressRingView mProgressView;

    private boolean mNotified; // 未读 做上报用
    private boolean mParentSeen; // 家长未查看时上报已查看状态

    private TextView mLessonDetail;
    private TextView mTitle;
    /**
     * Stays null until a detail response with retcode 0 arrives; the analysis and wrong-question
     * links check for null before reading it.
     */
    private TaskDetailInfoOutput mTaskDetailInfoOutput;
    /**
     * Built from the detail response and read only by createDataInfo, which runs right after it is
     * assigned.
     */
    private QuestionResultHelper mProvider;
    private LinearLayout mContainer;
    private String mTaskName;

    private StatisticsAdapter mStatisticsAdapter;
    private FetchQuestionAbstractInput mAbstractInput;
    private long mSubjectId;
    private boolean isFinished; // 作业已撤回、页面已结束的标识

    /**
     * 获取一个作业的排名信息
     */
    private void fetchOneTaskRank(FetchOneTaskRankInput input) {
        // Network errors for the summary are dropped without a message; the header simply keeps
        // its layout defaults.
        Subscriber<OneTaskRankCollectionInfo> subscriber = new Subscriber<OneTaskRankCollectionInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(OneTaskRankCollectionInfo oneTaskRankCollectionInfo) {
                // The detail request may already have closed the screen because the task was
                // revoked, so late results must not touch the views.
                if (isFinished) {
                    return;
                }
                // A retcode of 0 means success; any other code shows the server's own msg text.
                if (oneTaskRankCollectionInfo.retcode == 0) {
                    updateTopUi(oneTaskRankCollectionInfo);
                } else {
                    ToastUtils.showToast(getApplicationContext(), oneTaskRankCollectionInfo.msg);
                }
            }
        };
        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // can update views directly.
        WebService.get().getOneTaskRankCollection(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fills every header figure from one summary response and keeps question_num and wrong_num for
     * later clicks.
     */
    private void updateTopUi(OneTaskRankCollectionInfo rankInfo) {
        mTotal.setText(getString(R.string.total_format, rankInfo.question_num, rankInfo.check_num));
        mTotalNum = rankInfo.question_num;
        mCorrectNum.setText(getString(R.string.correct_format, rankInfo.correct_num));
        // For a child without a class, the rank and class-ratio slots are reused for corrected and
        // weak-point counts, and the analysis link is relabelled; onClick and initView use the
        // same check.
        if (ParentsUtils.isClassMissing(mCurrentChild)) {
            mTaskRank.setText(parseHtml(getString(R.string.corrected_rank), rankInfo.reviseret_num, rankInfo.getWrongNum()));
            mTaskRankLabel.setText(R.string.question_corrected_count_text);
            mClassRatio.setText(parseHtml(getString(R.string.leak_count), rankInfo.weak_num));
            mClassRatioLabel.setText(R.string.leak_count_text);
            mAnalysis.setText(R.string.leak_list_text);
        } else {
            mTaskRank.setText(parseHtml(getString(R.string.task_rank), rankInfo.rank, rankInfo.task_num));
            mTaskRankLabel.setText(R.string.homework_rank_text);
            // Converts the class average to a whole percent rounded half up: 0.876 gives 876.0 /
            // 10 = 87.6, plus 0.5 is 88.1, truncated to 88.
            mClassRatio.setText(parseHtml(getString(R.string.correct_ratio), (int) (rankInfo.avg_ratio * 10000.0 / 100.0 + 0.5) + ""));
            mClassRatioLabel.setText(R.string.class_homework_correct_percent);
            mAnalysis.setText(R.string.diagnose_analysis);
        }
        mAnswerCard.setText(getString(R.string.answer_card_format, rankInfo.question_num));
        // The child's own ratio is scaled to a percent string, and
        // ParentsUtils.formatRoundedNumber decides its final form.
        mRatio.setText(parseHtml(getString(R.string.correct_ratio), ParentsUtils.formatRoundedNumber((rankInfo.ratio * 100.0) + "")));
        mErrorCount.setText(getString(R.string.total_wrong_question, rankInfo.wrong_num));
        mWrongNum = rankInfo.wrong_num;
        mScore.setText(ParentsUtils.getRankName(this, rankInfo.ratio));
        // The ring uses plain truncation, unlike the class ratio above, so a ratio of 0.876 shows
        // 87.
        mProgressView.setProgress((int) (rankInfo.ratio * 100.0));
    }

    /**
     * 获取一个作业的具体信息
     *
     * @param input 入参对象
     */
    private void fetchTaskInfo(FetchOneTaskDetailInput input) {
        Subscriber<TaskDetailInfoOutput> subscriber = new Subscriber<TaskDetailInfoOutput>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
            }

            @Override
            public void onNext(TaskDetailInfoOutput taskDetailInfoOutput) {
                // Only a successful detail builds the answer card; without it the grid stays
                // empty.
                if (taskDetailInfoOutput.retcode == 0) {
                    // A task_type of 2 reveals the title-bar lesson-detail link that setHeader
                    // hid.
                    if(taskDetailInfoOutput.task_type == 2){
                        mLessonDetail.setVisibility(View.VISIBLE);
                    }
                    // The title from the launching intent wins; the resource name is used only
                    // when no name was passed.
                    if (TextUtils.isEmpty(mTaskName)) {
                        mTitle.setText(taskDetailInfoOutput.task_detail_info.resource_name);
                    }
                    mTaskDetailInfoOutput = taskDetailInfoOutput;
                    mProvider = new QuestionResultHelper(mTaskDetailInfoOutput);
                    createDataInfo();
                } else if (10001 == taskDetailInfoOutput.retcode) {
                    ToastUtils.showToast(getApplicationContext(), R.string.the_task_has_revoked);
                    isFinished = true;
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), taskDetailInfoOutput.msg);
                }
            }
        };
        WebService.get().getTaskDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 构建答题卡
     */
    private void createDataInfo() {
        List<RQuestoin> allQuestionResultList = new ArrayList<>();
        List<String> questionTypes = mProvider.getQuestionTypes();
        QuestionType questionType = MainConstants.getParentInfo().question_type;
        // Splits the screen width minus 140 px over five columns: a 1080 px screen gives 940 / 5 =
        // 188 px per cell.
        final int width = (MainConstants.screenWidth - 140) / COUNT_PER_LINE;
        // Both counters advance once per question and never reset between types, so numbering runs
        // across all types: with three choice and two other questions, the last cell is labelled
        // 5.
        int innerIndex = 0;
        int outerIndex = 0;
        for (String questionsType : questionTypes) {
            View head = LayoutInflater.from(this).inflate(R.layout.head_for_one_task_detail, mContainer, false);
            TextView name = (TextView) head.findViewById(R.id.tv_type_name);
            // The "choice" key gets a local string; every other key is named through the
            // question_type table from the parent info.
            if (TextUtils.equals("choice", questionsType)) {
                name.setText(getString(R.string.choice_question));
            } else {
                name.setText(questionType.getName(questionsType));
            }
            mContainer.addView(head);
            List<RQuestoin> questions = mProvider.getQuestionsByType(questionsType);
            LinearLayout container = new LinearLayout(this);
            for (RQuestoin question : questions) {
                question.index = innerIndex++;
                allQuestionResultList.add(question);
                // A row is attached only when full or after the type's last question: seven
                // questions give a row of five and a row of two.
                if (container.getChildCount() >= COUNT_PER_LINE) {
                    mContainer.addView(container);
                    container = new LinearLayout(this);
                }
                // Position is always passed as 0; the click handler uses the running index
                // instead.
                addViewQuestion(width, container, question, outerIndex++, questionsType, 0);
            }
            if (container.getChildCount() > 0) {
                mContainer.addView(container);
            }
        }
    }

    /**
     * Adds one numbered, coloured cell to a row and wires its click to open that question.
     */
    private void addViewQuestion(int width, LinearLayout container, final RQuestoin question, int index
            , String questionsType, final int position) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_circle_background_blue, container, false);
        container.addView(item);
        TextView no = (TextView) item.findViewById(R.id.tv_correct_rate);
        // Labels are 1-based, while index itself starts at 0.
        no.setText(String.valueOf(index + 1));
        Resources resources = getResources();
        int resId = R.drawable.circle_background_green;
        // tcr is scaled by ten and truncated: 1.0 gives 10 and green, 0 gives red, 0.5 gives 5 and
        // yellow, and 0.05 truncates to 0 and shows red.
        double tcr = Double.valueOf(question.tcr * 10);
        switch ((int) tcr) {
            case 0:
                // 红色背景
                resId = R.drawable.circle_background_red;
                break;
            case 10:
                resId = R.drawable.circle_background_green;
                break;
            default:
                // 其他情况黄色背景
                resId = R.drawable.circle_background_yellow;
        }
        // For non-choice questions, any sub-result with tcs of 1 overrides the colour with a white
        // cell and black text; otherwise the text is white on the tcr colour.
        if (!TextUtils.equals("choice", questionsType)) {
            boolean hasCorrect = false;
            List<RQuestoin.RSubQuestion> results = question.results;
            if (!ParentsUtils.isCollectionEmpty(results)) {
                for (RQuestoin.RSubQuestion result : results) {
                    if (result.tcs == 1) {
                        hasCorrect = true;
                        break;
                    }
                }
            }
            no.setTextColor(ContextCompat.getColor(this,hasCorrect?R.color.yjyx_black:R.color.white));
            if (hasCorrect) {
                resId = R.drawable.circle_background_white;
            }
        }
        no.setBackgroundDrawable(resources.getDrawable(resId));
        // The cast holds because the item was inflated against the LinearLayout row, which gives
        // it margin-capable layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        params.leftMargin = 15;
        params.rightMargin = 9;
        params.topMargin = 10;
        params.width = width;
        params.height = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_50);
        item.setLayoutParams(params);
        item.setOnClickListener(v -> OneTaskCollectionActivity.this.onQuestionClicked(question, position, index));
    }

    /**
     * Passes everything the per-question screen needs, including the 0-based index and the total
     * from the rank response, which is 0 if that response has not arrived.
     */
    private void onQuestionClicked(RQuestoin question, int position, int index) {
        Intent intent = new Intent(this, OneStuOneQuestionActivity.class);
        intent.putExtra("child", mCurrentChild);
        intent.putExtra("result_from", mResultFrom);
        intent.putExtra("task_id", mTaskId);
        intent.putExtra("qtype", question.qtype);
        intent.putExtra("qid", question.id);
        // 从0开始
        intent.putExtra("position", index);
        intent.putExtra("q_count", mTotalNum);
        intent.putExtra("title", getString(R.string.check_question));
        // True when the task has no errors or when total_error equals correct_num;
        // mTaskDetailInfoOutput is never null here because cells exist only after the detail
        // loaded.
        boolean showCorrect = (mTaskDetailInfoOutput.task_detail_info.total_error == 0 ||
                (mTaskDetailInfoOutput.task_detail_info.total_error == mTaskDetailInfoOutput.task_detail_info.correct_num));
        intent.putExtra("show_correct", showCorrect);
        // "tcs" is 1 when a sub-result still waits for checking, as the answer card marks it.
        intent.putExtra("tcs", question.results != null && question.results.stream().anyMatch(r -> r.tcs == 1) ? 1 : 0);
        intent.putExtra("tcr", question.tcr);
        startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_one_task_collection;
    }

    @Override
    protected void setHeader() {
        mLessonDetail = (TextView) findViewById(R.id.parent_title_confirm);
        mLessonDetail.setText(R.string.lesson_detail);
        mLessonDetail.setOnClickListener(this);
        mLessonDetail.setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.parent_title_content);
        mTitle.setText(mTaskName);
        ImageView mBack = (ImageView) findViewById(R.id.parent_title_back_img);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(view -> finish());
    }

    @Override
    protected void initData() {
        // The child extra is required: every input below reads its cuid, so a missing extra throws
        // here.
        mCurrentChild = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        mTaskId = getIntent().getLongExtra("taskId", 0);
        mTaskName = getIntent().getStringExtra("taskName");
        mResultFrom = getIntent().getStringExtra("resultFrom");
        mNotified = getIntent().getBooleanExtra("notified", false);
        mSubjectId = getIntent().getLongExtra("subject_id", 0);
        mParentSeen = getIntent().getBooleanExtra("parentSeen", false);

        // The three fetch inputs all key on the same child cuid and task id; the report input uses
        // the noticeId extra, defaulting to 0.
        mInput = new FetchOneTaskDetailInput();
        mInput.suid = mCurrentChild.cuid;
        mInput.taskid = mTaskId;

        mFetchTaskRankInput = new FetchOneTaskRankInput();
        mFetchTaskRankInput.suid = mCurrentChild.cuid;
        mFetchTaskRankInput.taskid = mTaskId;

        mReportInput = new ReportMessageCheckedInput();
        mReportInput.id = getIntent().getIntExtra("noticeId", 0);

        // Starts with an empty list so the list view can be bound in initView before the averages
        // arrive.
        mStatisticsAdapter = new StatisticsAdapter(this, new ArrayList<>());
        mAbstractInput = new FetchQuestionAbstractInput();
        mAbstractInput.taskid = mTaskId;
        mAbstractInput.suid = mCurrentChild.cuid;
    }

    @Override
    protected void setContentView() {
        // Views are looked up first so that any callback arriving later has them to write to; the
        // inputs must already be filled by initData.
        initView();
        // Each status report is sent only when the launching intent says it has not been sent yet.
        if (!mNotified) {
            reportNotified();
        }
        if (!mParentSeen) {
            reportCheckState(mReportInput);
        }
        // The three fetches run concurrently and may finish in any order; each response writes
        // only its own part of the screen.
        fetchTaskInfo(mInput);
        fetchOneTaskRank(mFetchTaskRankInput);
        fetchQuestionAbstract(mAbstractInput);
        // An integral report is sent on every opening, regardless of the flags above.
        ReportIntegralService.get().reportIntegral(ReportIntegralService.CHECK_COMMIT_HOMEWORK);
    }

    private void fetchQuestionAbstract(FetchQuestionAbstractInput input) {
        Subscriber<OneTaskQuestionAbstractInfo> subscriber = new Subscriber<OneTaskQuestionAbstractInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(OneTaskQuestionAbstractInfo info) {
                // Same revoked-task guard as the rank callback.
                if (isFinished) {
                    return;
                }
                if (info.retcode == 0) {
                    // Non-success codes and errors leave the histogram list empty without a
                    // message.
                    mStatisticsAdapter.appendItems(info.getQuestionList());
                }
            }
        };
        WebService.get().getOneTaskQuestionAbstract(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * 告诉服务器已通知
     */
    private void reportNotified() {
        // Reports that the task was opened, through submitPreviewTask; the result and any error
        // are ignored.
        ReportNotifiedInput input = new ReportNotifiedInput();
        input.task_id = mTaskId;
        input.studentuid = mCurrentChild.cuid;
        Subscriber<StatusCode> subscriber = new Subscriber<StatusCode>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(StatusCode resultInfo) {
            }
        };
        WebService.get().submitPreviewTask(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 向服务器上报消息已查看
     */
    private void reportCheckState(ReportMessageCheckedInput input) {
        // Marks the notice as seen; like reportNotified, the response and any error are ignored.
        Subscriber<StatusCode> subscriber = new Subscriber<StatusCode>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(StatusCode resultInfo) {
            }
        };
        WebService.get().updateMessageStatus(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void initView() {
        InnerListView innerListView = (InnerListView) findViewById(R.id.fl_inner);
        innerListView.setAdapter(mStatisticsAdapter);
        TextView innerLabel = (TextView) findViewById(R.id.fl_inner_label);
        // The histogram of class averages is hidden, with its label, for a child without a class,
        // matching the alternate header in updateTopUi.
        if (ParentsUtils.isClassMissing(mCurrentChild)) {
            innerListView.setVisibility(View.GONE);
            innerLabel.setVisibility(View.GONE);
        } else {
            innerListView.setVisibility(View.VISIBLE);
            innerLabel.setVisibility(View.VISIBLE);
        }
        mScore = (TextView) findViewById(R.id.tv_score);
        mTotal = (TextView) findViewById(R.id.tv_total);
        mCorrectNum = (TextView) findViewById(R.id.tv_correct);
        mTaskRank = (TextView) findViewById(R.id.tv_rank);
        mTaskRankLabel = (TextView) findViewById(R.id.tv_rank_label);
        mClassRatio = (TextView) findViewById(R.id.tv_classRation);
        mClassRatioLabel = (TextView) findViewById(R.id.tv_classRation_label);
        mRatio = (TextView) findViewById(R.id.tv_ratio);
        mAnswerCard = (TextView) findViewById(R.id.tv_answerCard);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mProgressView = (ProgressRingView) findViewById(R.id.progress);
        mErrorCount = (TextView) findViewById(R.id.tv_errorCount);
        // These views and the title confirm button all route to onClick, which dispatches on view
        // id.
        mErrorCount.setOnClickListener(this);
        mAnalysis = (TextView) findViewById(R.id.tv_analysis);
        mAnalysis.setOnClickListener(this);
        findViewById(R.id.iv_explain).setOnClickListener(this);
    }

    private Spanned parseHtml(String text, Object... params) {
        // Fills the format string's placeholders first, then parses the HTML markup it contains
        // into styled text.
        return HtmlUtils.fromHtml(String.format(text, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_errorCount:
                intentToErrorQuestion();
                break;
            case R.id.parent_title_confirm:
                intentToLessonDetail();
                break;
            case R.id.tv_analysis:
                // Mirrors updateTopUi: without a class the link opens the weak-point list,
                // otherwise the diagnosis analysis.
                if (ParentsUtils.isClassMissing(mCurrentChild)) {
                    intentToLeakList();
                } else {
                    intentToAnalysis();
                }
                break;
            case R.id.iv_explain:
                showScoreExplain();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showScoreExplain() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_for_score_introduce, null);
        // Passing -1 for both sizes is MATCH_PARENT, so the popup covers the whole window and its
        // root can catch touches around the content.
        PopupWindow popupWindow = new PopupWindow(view, -1, -1);
        popupWindow.setFocusable(true);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> popupWindow.dismiss());
        // On finger release, a point outside view_content's left, top, right and bottom edges
        // dismisses the popup; releases inside it keep it open.
        view.setOnTouchListener((v, event) -> {
            int bottom = v.findViewById(R.id.view_content).getBottom();
            int right = v.findViewById(R.id.view_content).getRight();
            int left = v.findViewById(R.id.view_content).getLeft();
            int top = v.findViewById(R.id.view_content).getTop();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (left > x || right < x || y > bottom || y < top) {
                    popupWindow.dismiss();
                }
            }
            // Every touch is consumed, so nothing beneath the popup receives it.
            return true;
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        // The popup is anchored to the title view and placed at the bottom with the given slide
        // animation.
        popupWindow.showAtLocation((View) findViewById(R.id.view_title),
                Gravity.BOTTOM, 0, 0);
    }

    private void intentToLessonDetail() {
        Intent intent = new Intent(this, LessonDetailInOneTaskActivity.class);
        // Passes the stored detail response, which is still null if the detail has not loaded.
        intent.putExtra("FORWARD_DATA",mTaskDetailInfoOutput);
        startActivity(intent);
    }

    private void intentToAnalysis() {
        Intent intent = new Intent(this, DiagnoseAnalysisActivity.class);
        intent.putExtra("resultFrom", mResultFrom);
        intent.putExtra("taskId", mTaskId);
        // Reads mTaskDetailInfoOutput when no subject was passed in, so the link does nothing
        // until the task detail has loaded.
        if (mSubjectId == 0 && mTaskDetailInfoOutput == null) {
            return;
        }
        // A subject id from the intent wins; otherwise the one from the loaded detail is used.
        intent.putExtra("subject_id",mSubjectId==0?mTaskDetailInfoOutput.subject_id:mSubjectId);
        intent.putExtra("child", mCurrentChild);
        startActivity(intent);
    }

    private void intentToLeakList() {
        Intent intent = new Intent(this, SubjectWeakPointActivity.class);
        // Passes the intent's subject id as is, which is 0 when none was given.
        intent.putExtra("subject_id", mSubjectId);
        intent.putExtra("child", mCurrentChild);
        intent.putExtra("taskId", mTaskId);
        startActivity(intent);
    }

    private void intentToErrorQuestion() {
        // wrong_num from the rank response drives this check, so no screen opens when it is 0.
        if (mWrongNum == 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.have_no_error_question);
            return;
        }
        Intent intent = new Intent(this, ErrorQuestionBelongTaskActivity.class);
        intent.putExtra("task_id", mTaskId);
        intent.putExtra("suid", mCurrentChild.cuid);
        // Nothing opens until the detail has loaded, because its subject_id is required.
        if (mTaskDetailInfoOutput == null) {
            return;
        }
        intent.putExtra("subject_id", mTaskDetailInfoOutput.subject_id);
        startActivity(intent);
    }

    /**
     * Backs the histogram list: one row per question, showing its 1-based number and class
     * average.
     */
    private class StatisticsAdapter extends BaseAdapter {
        private Context context;
        private List<OneTaskQuestionAbstractInfo.OneQuestionAbstract> items;

        private StatisticsAdapter(Context context, List<OneTaskQuestionAbstractInfo.OneQuestionAbstract> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Adds to the existing rows and refreshes the list; a null list is ignored.
         */
        private void appendItems(List<OneTaskQuestionAbstractInfo.OneQuestionAbstract> appendItems) {
            if (appendItems != null) {
                items.addAll(appendItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The list is never null in practice, because the constructor receives a new
            // ArrayList.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null || position < 0 || position >= items.size() ? new RQuestoin() : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated without a parent and reused through the ViewHolder tag, so the
                // histogram view is looked up once per recycled row.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_histogram, null);
                holder.histogram = (HorizontalHistogramView) convertView.findViewById(R.id.hhv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OneTaskQuestionAbstractInfo.OneQuestionAbstract item = items.get(position);
            if (item != null) {
                // A null entry leaves the recycled row showing whatever it held before.
                holder.histogram.setData(position + 1, item.ratio_avg);
            }
            return convertView;
        }

        private class ViewHolder {
            private HorizontalHistogramView histogram;
        }
    }

    /**
     * Sets both the number of answer-card cells per row and the divisor for their width.
     */
    public static final int COUNT_PER_LINE = 5;
}
