/*
 * Shows a parent's view of one child's results in one subject: class rank, monthly rank change,
 * average rate, weak knowledge points, and counts of tasks, answers and watched videos. initData
 * reads the current child from a JSON preference and takes the first sub-subject as the default
 * subject. setContentView binds the views and sends the statistics request, and onResume sends the
 * rank request each time the screen resumes. Two request objects hold the shared query state:
 * statisticsInput for the rank (subject and student) and statisticsInput2 for the statistics
 * (grade, class, student and subject). The subject chooser updates both, the grade popup updates
 * only the second, and tapping a weak-point tag fetches its detail and then opens the question
 * screen or a purchase flow.
 */
package edu.evbetra.parents.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchStudentSubjectRankInput;
import edu.evbetra.parents.model.FetchSubjectStatisticsInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.StudentSubjectRankInfo;
import edu.evbetra.parents.model.SubjectStatisticsInfo;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.parents.view.dialog.TagLayout;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.ui.SubjectChooseDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens for clicks on the title's "other subject" button and on the grade selector, and
 * dispatches them in onClick.
 */
public class SubjectStatisticsActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Current subject. It is 0 until the first sub-subject or a chooser pick sets it, and is sent
     * in both requests and passed on to the leak-detail screen and the purchase dialog.
     */
    private long subjectId;
    /**
     * Deserialized from the CURRENT_CHILD preference in initData, and set to null when that string
     * is empty.
     */
    private ParentsLoginResponse.Children child;
    /**
     * Grades offered in the grade popup, copied from child.grade_range; left null when there is no
     * stored child.
     */
    private List<ParentsLoginResponse.Children.GradeRange> gradeRanges;

    private TextView confirmView;
    private TextView titleContent;
    private TextView rankImprove;
    private TextView rankingText;
    private TextView avgRateText;

    private TagLayout weakLayout;

    private TextView practiceCount;
    private TextView commonCount;
    private TextView lessonCount;
    private TextView rightCount;
    private TextView wrongCount;
    private TextView revisedCount;
    private TextView gradeRateText;
    private TextView weakCount;
    private TextView maxWeakName;
    private TextView weakLessonCount;
    private TextView questionLessonCount;
    private TextView synLessonCount;

    private View gradeSelectView;
    private TextView gradeText;
    private GradeAdapter gradeAdapter;
    private PopupWindow gradePopup;

    private int couldView;
    private int couldTry;

    /**
     * Rank query, holding only the subject and student uid. It is reused unchanged by onResume and
     * by the free-use callback.
     */
    private FetchStudentSubjectRankInput statisticsInput;
    /**
     * Statistics query, which also carries grade and class ids; the grade popup changes only this
     * object.
     */
    private FetchSubjectStatisticsInput statisticsInput2;

    /**
     * Binds the title bar and rank header views; the confirm button becomes the "other subject"
     * entry handled in onClick.
     */
    private void initTitleViews() {
        confirmView = findViewById(R.id.parent_title_confirm);
        confirmView.setText(R.string.other_subject);
        confirmView.setOnClickListener(this);

        titleContent = findViewById(R.id.parent_title_content);
        rankImprove = findViewById(R.id.tv_rank_improve);
        rankingText = findViewById(R.id.tv_ranking);
        avgRateText = findViewById(R.id.tv_avg_rate);
        weakLayout = findViewById(R.id.tl_weak);
    }

    /**
     * Runs the rank request on the io scheduler and delivers on the main thread. Unlike
     * loadStatistics it shows no progress dialog.
     */
    private void loadSubjectRank(FetchStudentSubjectRankInput input) {
        WebService.get().getStudentSubjectRank(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentSubjectRankInfo>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(StudentSubjectRankInfo info) {
                        // A retcode of 0 means success; any other value shows a generic failure
                        // toast and leaves the previous rank on screen.
                        if (0 != info.retcode) {
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.fetch_failed);
                            return;
                        }

                        showRank(info);
                    }
                });
    }

    /**
     * Shows a progress dialog that onNext or onError dismisses. On a nonzero retcode the server's
     * own msg is toasted instead of a fixed string.
     */
    private void loadStatistics(FetchSubjectStatisticsInput input) {
        showProgressDialog(R.string.loading);
        WebService.get().getSubjectStatistics(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubjectStatisticsInfo>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(SubjectStatisticsInfo info) {
                        dismissProgressDialog();
                        if (0 != info.retcode) {
                            ToastUtils.showToast(getApplicationContext(), info.msg);
                            return;
                        }

                        showStatistics(info);
                    }
                });
    }

    /**
     * Fills the rank header and then rebuilds the weak-point tags from the same response. The
     * product flags are stored from product_info first.
     */
    private void showRank(StudentSubjectRankInfo info) {
        couldView = info.product_info.couldview;
        couldTry = info.product_info.couldtry;
        // Without class information the rank is shown as "--" and the monthly change is hidden
        if (ParentsUtils.isClassMissing(child)) {
            rankImprove.setVisibility(View.GONE);
            rankingText.setText(HtmlUtils.formatHtml(getString(R.string.class_rank_retail, "--", info.ranking.count)));
        } else {
            rankImprove.setVisibility(View.VISIBLE);
            rankingText.setText(
                    HtmlUtils.formatHtml(getString(R.string.class_rank, info.ranking.rank,
                            info.ranking.count)));
        }
        
        // The change text is set even when the view was hidden above. A month_increase of -3 shows
        // rank_down with 3, 5 shows month_improve with 5, and 0 shows rank_not_change.
        if (0 == info.ranking.month_increase) {
            rankImprove.setText(R.string.rank_not_change);
        } else if (info.ranking.month_increase < 0) {
            rankImprove.setText(getString(R.string.rank_down, Math.abs(info.ranking.month_increase)));
        } else {
            rankImprove.setText(getString(R.string.month_improve, info.ranking.month_increase));
        }

        // A negative avg_radio is treated as no data. Otherwise the ratio is scaled to a percent
        // string, so 0.5 becomes "50.0", and rounding is left to formatRoundedPercent.
        if (info.ranking.avg_radio < 0.0f) {
            avgRateText.setText("--%");
        } else {
            avgRateText.setText(ParentsUtils.formatRoundedPercent("" + info.ranking.avg_radio * 100f));
        }

        showWeakPoints(info);
    }

    /**
     * Copies the statistics counts into their views. The three task counts and the three video
     * counts go through HTML formatting, while the answer counts are plain text. Unlike showRank,
     * the average rate here has no negative check.
     */
    private void showStatistics(SubjectStatisticsInfo info) {
        SubjectStatisticsInfo.StatisticsItem data = info.data;
        practiceCount.setText(
                HtmlUtils.formatHtml(getString(R.string.work_count, data.preview_task_count)));
        commonCount.setText(
                HtmlUtils.formatHtml(getString(R.string.work_count, data.exam_task_count)));
        lessonCount.setText(
                HtmlUtils.formatHtml(getString(R.string.work_count, data.lesson_task_count)));
        rightCount.setText(getString(R.string.single_count, data.correct_count));
        wrongCount.setText(getString(R.string.single_count, data.wrong_count));
        revisedCount.setText(getString(R.string.single_count, data.reviseret_count));
        gradeRateText.setText(ParentsUtils.formatRoundedPercent("" + data.avg_radio * 100f));
        weakCount.setText(getString(R.string.single_count, data.knowledge_point_count));
        maxWeakName.setText(data.max_count_knowledge_point.name);

        weakLessonCount.setText(HtmlUtils.formatHtml(
                getString(R.string.statistics_video_count, data.weakknowledge_video_view_num)));
        questionLessonCount.setText(HtmlUtils.formatHtml(
                getString(R.string.statistics_video_count, data.question_video_view_num)));
        synLessonCount.setText(HtmlUtils.formatHtml(
                getString(R.string.statistics_video_count, data.yjlesson_question_done_num)));
    }

    /**
     * Without a child or with a cuid of 0 it returns silently. The progress dialog is dismissed in
     * onCompleted or onError, so it stays up while onNext decides what to open.
     */
    private void loadLeakDetail(String kpid, final String knowledgeName) {
        if (null == child || 0 == child.cuid) {
            return;
        }

        showProgressDialog(R.string.loading);
        QueryLeakDetailInput input = new QueryLeakDetailInput();
        input.cuid = child.cuid;
        input.kpid = kpid;
        WebService.get().getLeakPointDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakPointDetailInfo>() {

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.showNetworkFail(getApplicationContext());
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo info) {
                        if (0 != info.retcode) {
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.fetch_leak_point_detail_failed);
                            return;
                        }

                        // couldview of 1 opens the detail directly. producttype 1 shows the
                        // purchase dialog with a free-use option, and any other product type goes
                        // to the general purchase handler.
                        if (1 == info.couldview) {
                            openLeakDetail(info.lessons, knowledgeName);
                        } else if (info.producttype == 1) {
                            ParentsUtils.showPurchaseDialog(SubjectStatisticsActivity.this, info.couldtry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                                @Override
                                public void onFreeUseSucceeded() {
                                    // After a free trial is granted, the rank is reloaded with the
                                    // stored query so the screen reflects the new access.
                                    loadSubjectRank(statisticsInput);
                                }
                            });
                        } else {
                            ParentsUtils.handlePurchase(SubjectStatisticsActivity.this,
                                    info.product,
                                    info.producttype, child);
                        }
                    }
                });
    }

    /**
     * Opens the question screen for a weak point. A null or empty lesson list only shows a toast,
     * so no screen opens without lessons.
     */
    private void openLeakDetail(List<LeakPointDetailInfo.KnowledgeItem> data,
            String knowledgeName) {
        if (null == data || data.size() < 1) {
            toast(R.string.have_no_leak_point_detail);
            return;
        }

        Intent intent = new Intent(this, QuestionResolveActivityV2.class);
        // The list is sent as a Serializable extra under "data", so its runtime type must
        // implement Serializable or the cast fails.
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("knowledgename", knowledgeName);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_subject_statistics;
    }

    /**
     * Builds the per-screen state: the child, its grades, both request objects and an adapter that
     * starts empty and is filled in initStatisticsViews.
     */
    @Override
    protected void initData() {

        String childValue = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
        if (!TextUtils.isEmpty(childValue)) {
            Gson gson = new Gson();
            child = gson.fromJson(childValue, ParentsLoginResponse.Children.class);
            gradeRanges = child.grade_range;
        } else {
            child = null;
        }
        statisticsInput = new FetchStudentSubjectRankInput();
        statisticsInput2 = new FetchSubjectStatisticsInput();

        gradeAdapter = new GradeAdapter(this, new ArrayList<>());


        // get sub subject default id
        SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer<List<SubjectNode>>() {
            @Override
            public void accept(List<SubjectNode> subjectNodes) {
                // Uses the first sub-subject as the default; an empty list leaves it at 0.
                if (!subjectNodes.isEmpty()) {
                    subjectId = subjectNodes.get(0).getId();
                }
            }
        });
    }

    /**
     * Views are bound before loadDefaultData, which sets the title text and reads the child's
     * grade data bound here.
     */
    @Override
    protected void setContentView() {
        initTitleViews();
        initStatisticsViews();
        loadDefaultData();
    }

    /**
     * Fills both queries from the child and subjectId but sends only the statistics request here;
     * the filled rank query is sent from onResume.
     */
    private void loadDefaultData() {
        statisticsInput2.gradeid = child.gradeid;
        statisticsInput2.classid = child.classid;
        statisticsInput2.student_uid = child.cuid;
        statisticsInput2.subjectid = subjectId;
        loadStatistics(statisticsInput2);
        titleContent.setText(SubjectManagerFactory.get().getSubjectName(subjectId));
        statisticsInput.subjectid = subjectId;
        statisticsInput.student_uid = child.cuid;
    }

    /**
     * Binds the statistics views, shows the child's current grade name and adds the child's grade
     * list to the popup adapter. A null list is ignored by appendGrades.
     */
    private void initStatisticsViews() {
        practiceCount = findViewById(R.id.tv_practice_count);
        commonCount = findViewById(R.id.tv_common_count);
        lessonCount = findViewById(R.id.tv_lesson_count);
        rightCount = findViewById(R.id.tv_right_count);
        wrongCount = findViewById(R.id.tv_wrong_count);
        revisedCount = findViewById(R.id.tv_revised_count);
        gradeRateText = findViewById(R.id.tv_grade_rate);
        weakCount = findViewById(R.id.tv_weak_count);
        maxWeakName = findViewById(R.id.tv_max_weak_name);

        weakLessonCount = findViewById(R.id.tv_weak_lesson_count);
        questionLessonCount = findViewById(R.id.tv_question_lesson_count);
        synLessonCount = findViewById(R.id.tv_syn_lesson_count);

        gradeSelectView = findViewById(R.id.view_gradeSelect);
        gradeSelectView.setOnClickListener(this);
        gradeText = findViewById(R.id.tv_grade);

        gradeText.setText(child.grade_name);
        gradeAdapter.appendGrades(gradeRanges);
    }

    /**
     * Clears the old tags, then adds one styled TextView per weak point. Margins and padding are
     * raw pixel values, and each tag keeps its own item for the click handler.
     */
    private void showWeakPoints(StudentSubjectRankInfo info) {
        weakLayout.removeAllViews();
        List<StudentSubjectRankInfo.WeakPointItem> max_knowledge_points =
                info.max_knowledge_points;
        for (int i = 0; i < max_knowledge_points.size(); i++) {
            TextView tv = new TextView(getApplicationContext());
            tv.setText(max_knowledge_points.get(i).name);
            tv.setTextColor(ContextCompat.getColor(this, R.color.submit));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            tv.setLayoutParams(params);
            tv.setBackgroundResource(R.drawable.bg_for_max_weak);
            tv.setPadding(40, 20, 40, 20);
            tv.setOnClickListener(new WeakPointClickListener(max_knowledge_points.get(i)));
            weakLayout.addView(tv);
        }
    }

    /**
     * Reloads the rank on every resume, so returning from the detail or purchase screens refreshes
     * the rank and the weak-point tags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadSubjectRank(statisticsInput);
    }

    /**
     * Hides the text back control and shows the image one, which finishes the activity.
     */
    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView backImage = findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(v -> finish());
    }

    /**
     * Only the title confirm button and the grade selector are registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_title_confirm: {
                showSubjectChooser();
            }
            break;
            case R.id.view_gradeSelect:
                showGradePopup();
                break;
        }
    }

    /**
     * A picked subject updates subjectId, both queries and the title, then reloads rank and
     * statistics. The selected grade in statisticsInput2 is kept.
     */
    private void showSubjectChooser() {
        SubjectChooseDialogFragment dialog = new SubjectChooseDialogFragment().init(this,
                getSupportFragmentManager()).setMState(State.ME);
        dialog.setClickListener(bean -> {
            subjectId = bean.getId().longValue();
            statisticsInput.subjectid = subjectId;
            statisticsInput2.subjectid = subjectId;
            titleContent.setText(bean.getName());
            loadSubjectRank(statisticsInput);
            loadStatistics(statisticsInput2);
        });
        dialog.show();
    }

    /**
     * Builds a new full-screen, focusable popup on each call, which shares the one GradeAdapter.
     * gradePopup is the field the grade click handler dismisses.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showGradePopup() {
        View contentView =
                LayoutInflater.from(SubjectStatisticsActivity.this).inflate(R.layout.view_for_select_grade, null);
        gradePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gradePopup.setFocusable(true);
        ListView gradeListView = contentView.findViewById(R.id.lv_grade);
        gradeListView.setAdapter(gradeAdapter);

        // A tap outside the grade list closes the popup
        contentView.setOnTouchListener((v, event) -> {
            // listViewHeight holds the list's top edge. Both edges and the touch y are in the
            // content view's coordinates, only ACTION_UP is checked, and returning true consumes
            // every touch on the backdrop.
            int listViewHeight = gradeListView.getTop();
            int listViewBottom = gradeListView.getBottom();

            int action = event.getAction();
            int y = (int)event.getY();

            if (action == MotionEvent.ACTION_UP) {
                if (y > listViewBottom || y < listViewHeight) {
                    gradePopup.dismiss();
                }
            }
            return true;
        });
        gradePopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Anchored directly below the grade selector with no offset.
        gradePopup.showAsDropDown(gradeSelectView, 0, 0);
    }

    /**
     * Backs the popup's grade list. appendGrades adds rather than replaces, so passing the same
     * list twice would show each grade twice.
     */
    private class GradeAdapter extends BaseAdapter {
        private List<ParentsLoginResponse.Children.GradeRange> grades;
        private Context context;

        private GradeAdapter(Context context,
                List<ParentsLoginResponse.Children.GradeRange> grades) {
            this.context = context;
            this.grades = grades;
        }

        private void appendGrades(List<ParentsLoginResponse.Children.GradeRange> gradeRangeList) {
            if (gradeRangeList == null) {
                return;
            }
            grades.addAll(gradeRangeList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return grades == null ? 0 : grades.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position or a null list yields a fresh empty GradeRange instead of
            // throwing. getView reads the list directly.
            return grades == null || position >= grades.size() || position < 0 ? new ParentsLoginResponse.Children.GradeRange() : grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern to reuse rows. Each bind sets a new click listener on the
         * name view, so a recycled row always acts on the grade it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GradeViewHolder holder;
            if (convertView == null) {
                holder = new GradeViewHolder();
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.itme_for_select_grade, null);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (GradeViewHolder) convertView.getTag();
            }

            ParentsLoginResponse.Children.GradeRange grade = grades.get(position);
            if (grade != null) {
                holder.nameView.setText(grade.name);
                holder.nameView.setOnClickListener(new GradeClickListener(grade));
            }
            return convertView;
        }

        private class GradeViewHolder {
            private TextView nameView;
        }

        /**
         * Applies the tapped grade to the label and the statistics query, closes the popup and
         * reloads only the statistics, since the rank query has no grade field.
         */
        private class GradeClickListener implements View.OnClickListener {
            private ParentsLoginResponse.Children.GradeRange grade;

            private GradeClickListener(ParentsLoginResponse.Children.GradeRange grade) {
                this.grade = grade;
            }

            @Override
            public void onClick(View v) {
                gradeText.setText(grade.name);
                statisticsInput2.gradeid = grade.id;
                gradePopup.dismiss();
                loadStatistics(statisticsInput2);
            }
        }
    }

    /**
     * Sends the tapped weak point's id as the kpid and its name as the title for the detail
     * screen.
     */
    private class WeakPointClickListener implements View.OnClickListener {
        private StudentSubjectRankInfo.WeakPointItem weakPoint;

        private WeakPointClickListener(StudentSubjectRankInfo.WeakPointItem weakPoint) {
            this.weakPoint = weakPoint;
        }

        @Override
        public void onClick(View v) {
            loadLeakDetail(weakPoint.id, weakPoint.name);
        }
    }
}
