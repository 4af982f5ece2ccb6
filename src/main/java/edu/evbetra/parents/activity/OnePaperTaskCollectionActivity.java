/*
 * Shows one child's result for a single paper homework task: a score ring and counts at the top,
 * an answer card of coloured circles (one per sub-question, grouped by question type) and a
 * per-question histogram list. setContentView binds the views and sends the optional "notified"
 * and "seen" reports, then starts three requests whose replies arrive on the main thread in no
 * fixed order: task detail builds the answer card, rank info fills the top area and mWrongNum, and
 * the question abstract feeds the histogram adapter. It relies on initData having run first, since
 * it uses the inputs and flags read there. isFinished is set when the task turns out to be
 * revoked, so late rank and abstract replies are ignored. isDeliverUt (deliver_ut 3) switches the
 * top labels and the analysis button target, and triggers a second rank fetch.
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
import edu.evbetra.parents.model.OneTaskQuestionAbstractInfo.OneQuestionAbstract;
import edu.evbetra.parents.model.OneTaskRankCollectionInfo;
import edu.evbetra.parents.model.PaperHomeWork;
import edu.evbetra.parents.model.PaperQuestion;
import edu.evbetra.parents.model.Question;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.model.ReportMessageCheckedInput;
import edu.evbetra.parents.model.ReportNotifiedInput;
import edu.evbetra.parents.model.SubQuestion;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.QuestionResultHelper;
import edu.evbetra.parents.utils.ReportIntegralService;
import edu.evbetra.parents.view.dialog.HorizontalHistogramView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OnePaperTaskCollectionActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Most circles per answer-card row; also the divisor for each circle's width in addViews.
     */
    public static final int COUNT_PER_LINE = 5;
    private FetchOneTaskDetailInput mInput;
    private FetchOneTaskRankInput mFetchTaskRankInput;
    private ProgressRingView mProgressView;
    private TextView mScore, mTotal, mCorrectNum, mTaskRank, mTaskRankLabel, mClassRatio, mClassRatioLabel;
    private TextView mRatio, mTitle, mAnswerCard, mErrorCount, mAnalysis, mLessonDetail;
    private ParentsLoginResponse.Children mCurrentChild;
    /**
     * Set only in handleTaskDetail for the revoked code, just before finish(); handleRankInfo and
     * handleQuestionAbstract check it so replies landing afterwards do not touch the UI.
     */
    private boolean isFinished;
    /**
     * Set when the task detail reports deliver_ut 3; in updateTopUi and onClick it has the same
     * effect as a child with no class.
     */
    private boolean isDeliverUt;

    /**
     * 任务id
     */
    private long mTaskId;
    /**
     * 学科id
     */
    private long mSubjectId;
    /**
     * 作业名称
     */
    private String mTaskName;
    /**
     * 结果来自
     */
    private String mResultFrom;

    /**
     * 是否已上报过通知
     */
    private boolean mNotified;

    /**
     * 家长是否已查看该任务
     */
    private boolean mParentSeen;

    /**
     * Starts empty in initData and only grows through appendItems.
     */
    private StatisticsAdapter mStatisticsAdapter;
    /**
     * Carries the noticeId extra; sent by reportCheckState when the parent has not yet seen the
     * task.
     */
    private ReportMessageCheckedInput mReportInput;
    /**
     * Null until the task detail request succeeds; onClicked, intentToLessonDetail and the error
     * and analysis paths read it.
     */
    private TaskDetailInfoOutput mTaskDetailInfoOutput;
    private FetchQuestionAbstractInput mAbstractInput;

    /**
     * 题目列表
     */
    private List<PaperQuestion> mPaperQuestions;

    /**
     * 错题数量
     */
    private int mWrongNum;

    /**
     * Inflates one circle into the given row, labels it with the 1-based running index and colours
     * it by correctness; a click opens that sub-question in onClicked.
     */
    private void addViewQuestion(final int width, LinearLayout layout, PaperQuestion question) {
        View questionView = LayoutInflater.from(this).inflate(R.layout.item_circle_background_blue, layout, false);
        layout.addView(questionView);
        TextView correctRate = (TextView) questionView.findViewById(R.id.tv_correct_rate);
        correctRate.setText(String.valueOf(question.index + 1));

        // This initial value is always overwritten by one of the switch branches below.
        int bgRes = R.drawable.circle_background_green;
        Resources res = getResources();

        // Truncates ratio*10 to an int: ratio 0.05 gives 0 (red), 1.0 gives 10 (green), 0.5 gives
        // 5 and 0.95 gives 9 (both yellow).
        switch (Double.valueOf(question.ratio * 10).intValue()) {
            case 0:
                bgRes = R.drawable.circle_background_red;
                break;
            case 10:
                bgRes = R.drawable.circle_background_green;
                break;
            default:
                bgRes = R.drawable.circle_background_yellow;
                break;
        }

        // When tcs is true the ratio colour is discarded: the circle is white with black text
        // instead of a colour with white text.
        bgRes = question.tcs ? R.drawable.circle_background_white : bgRes;

        correctRate.setTextColor(ContextCompat.getColor(this, question.tcs ? R.color.yjyx_black : R.color.white));
        correctRate.setBackgroundDrawable(res.getDrawable(bgRes));
        // The cast holds because inflating with the row as parent (attachToRoot false) gives
        // LinearLayout params, which extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) questionView.getLayoutParams();
        // Margins are raw pixels; with width (screenWidth - 140) / 5 a full row takes 5 * (width +
        // 24), e.g. 1080 gives width 188 and a 1060-pixel row.
        lp.leftMargin = 15;
        lp.rightMargin = 9;
        lp.topMargin = 10;
        lp.width = width;
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_50);
        questionView.setLayoutParams(lp);
        questionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClicked(question);
            }
        });
    }

    /**
     * 组装作业详情信息
     */
    private void createDataInfo() {
        // Builds the PaperQuestion list from mTaskDetailInfoOutput, which handleTaskDetail stores
        // just before calling this, then lays out the answer card.
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        PaperHomeWork work = mTaskDetailInfoOutput.convert();

        // The helper supplies the per-type result lists used to find each question's result by id.
        QuestionResultHelper helper = new QuestionResultHelper(mTaskDetailInfoOutput);
        List<Question> questions = work.getQuestions();

        List<String> order = mTaskDetailInfoOutput.getOrder();

        //对 顺序 进行排序
        List<Question> list = new ArrayList<Question>();
        // Reorders questions to follow the server's order list of id strings: order ["7","3"] with
        // questions 3 and 7 gives [7, 3]. Questions missing from order are dropped, unmatched
        // order entries are skipped, and a repeated id adds the same question twice.
        for (String o : order) {
            for (Question q : questions) {
                if (TextUtils.equals(o, "" + q.id)) {
                    list.add(q);
                    break;
                }
            }
        }

        // Reused if it already exists, so this method appends to whatever the list holds.
        if (mPaperQuestions == null) {
            mPaperQuestions = new ArrayList<PaperQuestion>();
        }

        // Running index across all sub-questions of all questions; it becomes PaperQuestion.index
        // and the key of each section header.
        int count = 0;
        String type = "";
        // Maps the index of the first sub-question of each run of one type to its header text, in
        // insertion order. Types choice, choice, blank, choice with 1, 1, 2, 1 sub-questions give
        // keys 0, 2 and 4; a type split by another type gets a second header.
        Map<Integer, String> sections = new LinkedHashMap<Integer, String>();
        QuestionType qType = MainConstants.getParentInfo().question_type;
        for (Question qes : list) {
            // type starts as "", so the first question normally opens a section at key 0, which
            // addViews depends on.
            if (!TextUtils.equals(type, qes.type)) {
                type = qes.type;
                // Choice questions use a local string; other types take their display name from
                // the parent info's question_type.
                if (TextUtils.equals("choice", type)) {
                    sections.put(count, getString(R.string.choice_question));
                } else {
                    sections.put(count, qType.getName(type));
                }
            }
            RQuestoin resultA = null;
            // Finds this question's result by id among the results of its type; resultA stays null
            // when none matches.
            List<RQuestoin> results = helper.getResults(qes.type);
            for (RQuestoin r : results) {
                if (r.id == qes.id) {
                    resultA = r;
                    break;
                }
            }
            ArrayList<SubQuestion> mSubs = qes.mSubQuestions;
            // One PaperQuestion per sub-question; j becomes subIndex and picks the matching entry
            // in resultA.results.
            for (int j = 0; j < mSubs.size(); j++) {
                SubQuestion sub = mSubs.get(j);
                PaperQuestion question = new PaperQuestion();
                // tcs is only taken from a result entry at the same position; otherwise the
                // PaperQuestion keeps its default.
                if (resultA != null && resultA.results != null && j < resultA.results.size()) {
                    question.tcs = resultA.results.get(j).tcs == 1;
                }

                question.mQuestion = qes;
                question.id = qes.id;
                question.subIndex = j;
                // A choice question uses the question-wide tcr for every sub-question; other types
                // use the per-sub-question c, and only when an entry exists at j.
                if (resultA != null && TextUtils.equals("choice", qes.type)) {
                    question.ratio = resultA.tcr;
                } else if (resultA != null && !TextUtils.equals("choice", qes.type)
                        && resultA.results != null && j < resultA.results.size()) {
                    question.ratio = resultA.results.get(j).c;
                }
                question.mSubQuestion = sub;
                question.index = count;
                mPaperQuestions.add(question);
                count++;
            }
        }

        addViews(sections, mPaperQuestions, container);
    }

    /**
     * Adds a header and a fresh row at each section key, and otherwise fills rows up to
     * COUNT_PER_LINE circles. Nine questions of one type give one header and rows of 5 and 4.
     */
    private void addViews(Map<Integer, String> sections, List<PaperQuestion> questions, LinearLayout container) {
        // Screen width less a fixed 140 pixels, split into COUNT_PER_LINE equal circle widths.
        int width = (MainConstants.screenWidth - 140) / COUNT_PER_LINE;
        LinearLayout currentLayout = null;
        for (int questionIndex = 0; questionIndex < questions.size(); questionIndex++) {
            PaperQuestion question = questions.get(questionIndex);
            // A section key marks the first sub-question of a new type run, which always starts on
            // a new row under its own header.
            if (sections.containsKey(questionIndex)) {
                //当前的question的类型不同
                if (currentLayout != null && currentLayout.getParent() == null) {
                    container.addView(currentLayout);
                }

                View section = LayoutInflater.from(this).inflate(R.layout.head_for_one_task_detail, container, false);
                TextView typeNameView = (TextView) section.findViewById(R.id.tv_type_name);
                String typeName = sections.get(questionIndex);
                typeNameView.setText(typeName);
                container.addView(section);
                // A new row per section, so a row never mixes two types.
                currentLayout = new LinearLayout(this);
                container.addView(currentLayout);
                addViewQuestion(width, currentLayout, question);
            } else {
                //child的数量大于等于COUNT_PER_LINE的时候需要重新创建一个LinearLayout
                if (currentLayout != null && currentLayout.getChildCount() >= COUNT_PER_LINE) {
                    currentLayout = new LinearLayout(this);
                    container.addView(currentLayout);
                }
                addViewQuestion(width, currentLayout, question);
            }
        }
    }

    /**
     * Loads score, counts and rank for the task; failures are ignored without a message. It can
     * run twice per screen: once from setContentView and again from handleTaskDetail for
     * deliver_ut 3.
     */
    private void fetchOneTaskRank(FetchOneTaskRankInput mP) {
        WebService.get().getOneTaskRankCollection(mP.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OneTaskRankCollectionInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(OneTaskRankCollectionInfo oneTaskRankCollectionInfo) {
                        handleRankInfo(oneTaskRankCollectionInfo);
                    }
                });

    }

    /**
     * Skipped once the screen is finishing; a non-zero retcode shows the server message instead of
     * updating.
     */
    private void handleRankInfo(OneTaskRankCollectionInfo info) {
        if (!isFinished) {
            if (info.retcode != 0) {
                ToastUtils.showToast(getApplicationContext(), info.msg);
            } else {
                updateTopUi(info);
            }
        }

    }

    /**
     * Fills the top area from rank info. With no class, or with deliver_ut 3, the rank and
     * class-ratio slots show correction and weak-point counts; otherwise they show rank and class
     * average.
     */
    private void updateTopUi(OneTaskRankCollectionInfo info) {
        mTotal.setText(getString(R.string.total_format, info.question_num, info.check_num));
        mCorrectNum.setText(getString(R.string.correct_format, info.correct_num));
        // ratio is a fraction, scaled to percent before formatting, e.g. 0.856 becomes "85.6"
        // before ParentsUtils formats it.
        mRatio.setText(parseHtml(getString(R.string.correct_ratio),
                ParentsUtils.formatRoundedNumber("" + info.ratio * 100.0)));
        if (ParentsUtils.isClassMissing(mCurrentChild)
                || isDeliverUt) {
            mTaskRank.setText(parseHtml(getString(R.string.corrected_rank), info.reviseret_num, info.getWrongNum()));
            mTaskRankLabel.setText(R.string.question_corrected_count_text);
            mClassRatio.setText(parseHtml(getString(R.string.leak_count), info.weak_num));
            mClassRatioLabel.setText(R.string.leak_count_text);
            mAnalysis.setText(R.string.leak_list_text);
        } else {
            mTaskRank.setText(parseHtml(getString(R.string.task_rank), info.rank, info.task_num));
            mTaskRankLabel.setText(R.string.homework_rank_text);
            // Rounds the class average to a whole percent: 0.8765 gives 87.65 + 0.5 = 88.15, cast
            // to 88.
            mClassRatio.setText(parseHtml(getString(R.string.correct_ratio), "" + (int) (info.avg_ratio * 10000.0 / 100 + 0.5)));
            mClassRatioLabel.setText(R.string.class_homework_correct_percent);
            mAnalysis.setText(R.string.diagnose_analysis);
        }
        mErrorCount.setText(getString(R.string.total_wrong_question, info.wrong_num));
        // Kept for intentToErrorQuestion; it stays 0 until this reply arrives.
        mWrongNum = info.wrong_num;
        mAnswerCard.setText(getString(R.string.answer_card_format, info.question_num));
        mScore.setText(ParentsUtils.getRankName(this, info.ratio));
        // Truncates to a whole percent: ratio 0.856 sets progress 85.
        mProgressView.setProgress((int) (info.ratio * 100));
    }

    /**
     * 获取一个任务里面每个问题的回答情况
     *
     * @param mP
     */
    private void fetchQuestionAbstract(FetchQuestionAbstractInput mP) {
        // Failures are ignored, leaving the histogram list empty.
        WebService.get().getOneTaskQuestionAbstract(mP.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OneTaskQuestionAbstractInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(OneTaskQuestionAbstractInfo oneTaskRankCollectionInfo) {
                        handleQuestionAbstract(oneTaskRankCollectionInfo);
                    }
                });

    }

    /**
     * Only this request shows a toast on failure; the answer card is built from its reply.
     */
    private void fetchTaskInfo(FetchOneTaskDetailInput mP) {
        WebService.get().getTaskDetail(mP.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskDetailInfoOutput>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(TaskDetailInfoOutput oneTaskDetailInfo) {
                        handleTaskDetail(oneTaskDetailInfo);
                    }
                });
    }

    /**
     * Non-zero retcodes show a toast, and 10001 closes the screen. Success stores the output,
     * builds the answer card and, for deliver_ut 3, hides the histogram and refetches rank.
     */
    private void handleTaskDetail(TaskDetailInfoOutput output) {
        if (output.retcode != 0) {
            // 10001: 任务已撤回
            if (10001 == output.retcode) {
                ToastUtils.showToast(getApplicationContext(), R.string.the_task_has_revoked);
                // Set before finish() so rank and abstract replies still in flight are ignored.
                isFinished = true;
                finish();
            } else {
                ToastUtils.showToast(getApplicationContext(), output.msg);
            }
        } else {
            // The lesson detail header button, hidden in setHeader, is shown only for task_type 2.
            if (output.task_type == 2) {
                mLessonDetail.setVisibility(View.VISIBLE);
            }

            // The server resource name is used only when no taskName extra was passed.
            if (TextUtils.isEmpty(mTaskName)) {
                mTitle.setText(output.task_detail_info.resource_name);
            }

            //保存数据
            mTaskDetailInfoOutput = output;

            //拼装数据
            createDataInfo();

            // The rank is fetched again after isDeliverUt is set, so updateTopUi redraws with the
            // correction and weak-point labels even if the first rank reply came earlier.
            if (output.task_detail_info.deliver_ut == 3) {
                isDeliverUt = true;
                findViewById(R.id.fl_inner).setVisibility(View.GONE);
                findViewById(R.id.fl_inner_label).setVisibility(View.GONE);
                fetchOneTaskRank(mFetchTaskRankInput);
            }
        }
    }

    /**
     * Backs the per-question histogram list; each row shows a 1-based question number and that
     * question's average ratio.
     */
    private class StatisticsAdapter extends BaseAdapter {

        private Context mContext;
        private List<OneQuestionAbstract> mItems;

        private StatisticsAdapter(Context context, List<OneQuestionAbstract> items) {
            mContext = context;
            mItems = items;
        }

        /**
         * Appends rather than replaces; a null list is ignored and no refresh happens.
         */
        private void appendItems(List<OneQuestionAbstract> list) {
            if (list != null) {
                mItems.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or a null list return a new RQuestoin rather than an item
            // from the list.
            return mItems == null || position < 0 || position >= mItems.size() ? new RQuestoin() : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused through the holder stored in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_histogram, null);
                holder.histogram = (HorizontalHistogramView) convertView.findViewById(R.id.hhv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OneQuestionAbstract oqa = mItems.get(position);
            if (oqa != null) {
                holder.histogram.setData(position + 1, oqa.ratio_avg);
            }
            return convertView;
        }

        private class ViewHolder {
            private HorizontalHistogramView histogram;
        }
    }

    /**
     * 点击了某道题
     */
    private void onClicked(PaperQuestion question) {
        // Opens the single-question view for this sub-question. mTaskDetailInfoOutput is non-null
        // here, because circles exist only after createDataInfo.
        Intent mIntent = new Intent(OnePaperTaskCollectionActivity.this, OneStuOneQuestionActivity.class);
        mIntent.putExtra("child", mCurrentChild);
        mIntent.putExtra("result_from", "paper");
        mIntent.putExtra("sub_index", question.subIndex);
        mIntent.putExtra("task_id", mTaskId);
        mIntent.putExtra("qtype", question.mQuestion.type);
        mIntent.putExtra("qid", question.mQuestion.id);
        mIntent.putExtra("position", question.index);
        // Total sub-question count across the whole paper, matching the range of position.
        mIntent.putExtra("q_count", mPaperQuestions.size());
        mIntent.putExtra("title", getString(R.string.parent_homework_detail));
        // True when the task has no errors or its error count equals its correct count.
        mIntent.putExtra("show_correct", mTaskDetailInfoOutput.task_detail_info.total_error == 0
                || mTaskDetailInfoOutput.task_detail_info.total_error == mTaskDetailInfoOutput.task_detail_info.correct_num);
        mIntent.putExtra("tcs", (question.tcs ? 1 : 0));
        mIntent.putExtra("tcr", question.ratio);
        startActivity(mIntent);
    }

    /**
     * Formats first, then parses the result as HTML, so these string resources hold markup with
     * format placeholders.
     */
    private Spanned parseHtml(String format, Object... args) {
        return HtmlUtils.fromHtml(String.format(format, args));
    }

    /**
     * Replies with a non-zero retcode, or that arrive after the screen started finishing, are
     * dropped without a message.
     */
    private void handleQuestionAbstract(OneTaskQuestionAbstractInfo info) {
        if (!isFinished && info.retcode == 0) {
            mStatisticsAdapter.appendItems(info.getQuestionList());
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_one_paper_task_collection;
    }

    /**
     * Sends the noticeId to mark the message as checked; the reply goes to handleStatus, which
     * does nothing.
     */
    private void reportCheckState(ReportMessageCheckedInput mInput) {
        WebService.get().updateMessageStatus(mInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode status) {
                        handleStatus(status);
                    }
                });
    }

    private void handleStatus(StatusCode code) {
    }

    /**
     * Reads the launch extras and builds the three request inputs, which all share the child's
     * cuid and the task id. A missing "child" extra makes the cuid reads throw.
     */
    @Override
    protected void initData() {
        mStatisticsAdapter = new StatisticsAdapter(this, new ArrayList<OneQuestionAbstract>());
        mCurrentChild = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        mTaskId = getIntent().getLongExtra("taskId", 0);
        mTaskName = getIntent().getStringExtra("taskName");
        mResultFrom = getIntent().getStringExtra("resultFrom");
        mNotified = getIntent().getBooleanExtra("notified", false);
        mSubjectId = getIntent().getLongExtra("subject_id", 0);
        mParentSeen = getIntent().getBooleanExtra("parentSeen", false);

        mInput = new FetchOneTaskDetailInput();
        mInput.suid = mCurrentChild.cuid;
        mInput.taskid = mTaskId;

        mFetchTaskRankInput = new FetchOneTaskRankInput();
        mFetchTaskRankInput.suid = mCurrentChild.cuid;
        mFetchTaskRankInput.taskid = mTaskId;

        mReportInput = new ReportMessageCheckedInput();
        // Defaults to 0 when no noticeId extra is present.
        mReportInput.id = getIntent().getIntExtra("noticeId", 0);

        mAbstractInput = new FetchQuestionAbstractInput();
        mAbstractInput.suid = mCurrentChild.cuid;
        mAbstractInput.taskid = mTaskId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到课程详情
            case R.id.parent_title_confirm:
                intentToLessonDetail();
                break;
            //查看错题
            case R.id.tv_errorCount:
                intentToErrorQuestion();
                break;
            case R.id.tv_analysis:
                // Uses the same condition as updateTopUi, so the button target matches the label
                // shown on it.
                if (ParentsUtils.isClassMissing(mCurrentChild)
                        || isDeliverUt) {
                    intentToLeakList();
                } else {
                    intentToAnalysis();
                }
                break;
            case R.id.iv_explain:
                showScoreExplain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView() {
        // initView must run before the fetches, since their callbacks write to the views it binds.
        initView();
        if (!mNotified) {
            reportNotified();
        }

        if (!mParentSeen) {
            reportCheckState(mReportInput);
        }

        // The three requests run concurrently; updateTopUi and createDataInfo touch different
        // views, so either order works.
        fetchTaskInfo(mInput);
        fetchOneTaskRank(mFetchTaskRankInput);
        fetchQuestionAbstract(mAbstractInput);

        // Reported on every opening of this screen, whatever the fetch results.
        ReportIntegralService.get().reportIntegral(ReportIntegralService.CHECK_COMMIT_HOMEWORK);
    }

    /**
     * Tells the server this student's task result was delivered; called only when the notified
     * extra is false, and the reply is ignored.
     */
    private void reportNotified() {
        ReportNotifiedInput input = new ReportNotifiedInput();
        input.task_id = mTaskId;
        input.studentuid = mCurrentChild.cuid;
        WebService.get().submitPreviewTask(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode status) {
                        handleStatus(status);
                    }
                });
    }


    /**
     * Hides the histogram and its label for a child with no class; handleTaskDetail can still hide
     * them later for deliver_ut 3.
     */
    private void initView() {
        InnerListView innerListView = (InnerListView) findViewById(R.id.fl_inner);
        innerListView.setAdapter(mStatisticsAdapter);
        TextView innerLabel = (TextView) findViewById(R.id.fl_inner_label);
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
        mProgressView = (ProgressRingView) findViewById(R.id.progress);
        mErrorCount = (TextView) findViewById(R.id.tv_errorCount);
        mErrorCount.setOnClickListener(this);

        mAnalysis = (TextView) findViewById(R.id.tv_analysis);
        mAnalysis.setOnClickListener(this);

        findViewById(R.id.iv_explain).setOnClickListener(this);
    }

    /**
     * Forwards the whole task detail; the button is made visible only in handleTaskDetail, just
     * before that output is stored.
     */
    private void intentToLessonDetail() {
        Intent intent = new Intent(this, LessonDetailInOneTaskActivity.class);
        intent.putExtra("FORWARD_DATA", mTaskDetailInfoOutput);
        startActivity(intent);
    }

    /**
     * The lesson detail button starts hidden, and the title is the taskName extra, which
     * handleTaskDetail replaces only when empty.
     */
    @Override
    protected void setHeader() {
        mLessonDetail = (TextView) findViewById(R.id.parent_title_confirm);
        mLessonDetail.setText(R.string.lesson_detail);
        mLessonDetail.setOnClickListener(this);
        mLessonDetail.setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.parent_title_content);
        mTitle.setText(mTaskName);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(view -> finish());
    }

    /**
     * 查看错题目
     */
    private void intentToErrorQuestion() {
        // mWrongNum is checked first, so before the rank reply arrives this shows the no-error
        // toast rather than opening the list.
        if (mWrongNum == 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.have_no_error_question);
        } else if (mTaskDetailInfoOutput == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
        } else {
            Intent intent = new Intent(this, ErrorQuestionBelongTaskActivity.class);
            intent.putExtra("task_id", mTaskId);
            intent.putExtra("suid", mCurrentChild.cuid);
            intent.putExtra("subject_id", mTaskDetailInfoOutput.subject_id);
            startActivity(intent);
        }
    }

    /**
     * 查看诊断分析
     */
    private void intentToAnalysis() {
        // Fails only when both sources are missing; the subject id from the intent wins, and the
        // task detail's id is used only when it is 0.
        if (mSubjectId == 0 && mTaskDetailInfoOutput == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
            return;
        }
        Intent mIntent = new Intent(OnePaperTaskCollectionActivity.this, DiagnoseAnalysisActivity.class);
        mIntent.putExtra("resultFrom", mResultFrom);
        mIntent.putExtra("taskId", mTaskId);
        mIntent.putExtra("subject_id", mSubjectId == 0 ? mTaskDetailInfoOutput.subject_id : mSubjectId);
        mIntent.putExtra("child", mCurrentChild);
        startActivity(mIntent);
    }

    /**
     * 查看薄弱知识点
     */
    private void intentToLeakList() {
        // Passes mSubjectId as read from the intent, including its default of 0.
        Intent mIntent = new Intent(this, SubjectWeakPointActivity.class);
        mIntent.putExtra("subject_id", mSubjectId);
        mIntent.putExtra("child", mCurrentChild);
        mIntent.putExtra("taskId", mTaskId);
        startActivity(mIntent);
    }

    /**
     * 显示综合分结果说明
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showScoreExplain() {
        // Shows the score explanation as a full-screen focusable popup that closes on the confirm
        // button or on a tap outside the content box.
        final View view = LayoutInflater.from(this).inflate(R.layout.view_for_score_introduce, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> popupWindow.dismiss());

        // Touch coordinates are relative to the inflated root and the box bounds to its parent, so
        // they line up when view_content is a direct child of the root. Every touch is consumed,
        // and only ACTION_UP outside the box dismisses.
        view.setOnTouchListener((v, event) -> {
            View box = v.findViewById(R.id.view_content);
            int bottom = box.getBottom();
            int right = box.getRight();
            int left = box.getLeft();
            int top = box.getTop();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (left > x
                    || right < x
                    || y > bottom
                    || y < top)) {
                popupWindow.dismiss();
            }
            return true;
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        // view_title serves only as the anchor that supplies the window; the popup fills the
        // screen from the bottom.
        popupWindow.showAtLocation((View) findViewById(R.id.view_title), Gravity.BOTTOM, 0, 0);
    }

}
