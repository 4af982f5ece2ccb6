/*
 * Shows a parent one child's results in one subject as two panels, a class-rank panel and a
 * statistics panel, each filled by its own web request. initData reads the child and subject id
 * from the intent, builds the two request inputs and an empty grade adapter. setContentView then
 * binds the views and fills the adapter from the child's grade range, so it needs initData to have
 * run first. Each onResume calls refreshData, which sends both requests; results arrive on the
 * main thread and are drawn by showRank and showStatistics. Tapping a weak-point tag fetches its
 * lessons or starts a purchase or trial flow, and picking a grade in the popup reloads only the
 * statistics through the shared statisticsInput.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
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
import edu.evbetra.subject.SubjectManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OneSubCollectionActivity extends BaseActivity2
        implements View.OnClickListener
{
    /**
     * Read from the "child" intent extra; initData, refreshData and bindStatisticViews dereference
     * it without a null check, so the extra must be present.
     */
    private ParentsLoginResponse.Children child;
    private long subjectId;
    /**
     * Written from product_info each time a rank response is shown.
     */
    private int canTry, canView;

    /**
     * Both request inputs are created once and refilled on every refresh. The grade picker also
     * changes gradeid on statisticsInput, so it and refreshData write the same object.
     */
    private FetchStudentSubjectRankInput rankInput;
    private FetchSubjectStatisticsInput statisticsInput;
    private GradeAdapter gradeAdapter;
    /**
     * The child's selectable grades, copied into gradeAdapter once by bindStatisticViews.
     */
    private List<ParentsLoginResponse.Children.GradeRange> gradeRanges;

    //rank views
    private TextView titleView, rankImproveView, avgRateView, rankingView;
    private TagLayout weakLayout;

    //statistics views
    private TextView practiceCountView, commonCountView, lessonCountView, rightCountView,
            wrongCountView, revisedCountView, gradeRateView, weakCountView, maxWeakNameView,
            weakLessonCountView, questionLessonCountView, synLessonCountView, gradeView;
    /**
     * Anchor and tap target for the grade popup; onClick matches on its id.
     */
    private View gradeSelectView;
    /**
     * A new PopupWindow replaces this one on every showGradePopup call; GradeClickListener
     * dismisses whichever is current.
     */
    private PopupWindow gradePopup;

    private void bindRankViews()
    {
        titleView = (TextView) findViewById(R.id.parent_title_content);
        rankImproveView = (TextView) findViewById(R.id.tv_rank_improve);
        rankingView = (TextView) findViewById(R.id.tv_ranking);
        avgRateView = (TextView) findViewById(R.id.tv_avg_rate);
        weakLayout = (TagLayout) findViewById(R.id.tl_weak);
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread so views can
     * be touched. A non-zero retcode shows a generic failure toast, and transport errors go to
     * ParentsUtils.handleNetworkError. No progress dialog is shown for this request.
     */
    private void loadRank(FetchStudentSubjectRankInput rankInput)
    {
        WebService.get().getStudentSubjectRank(rankInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentSubjectRankInfo>()
                {
                    public void handleRank(StudentSubjectRankInfo studentSubjectRankInfo)
                    {
                        // Zero retcode is the only case treated as success.
                        if (studentSubjectRankInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        } else {
                            showRank(studentSubjectRankInfo);
                        }
                    }

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(final StudentSubjectRankInfo studentSubjectRankInfo)
                    {
                        handleRank(studentSubjectRankInfo);
                    }
                });
    }

    /**
     * 加载科目数据
     */
    private void loadStatistics(FetchSubjectStatisticsInput statisticsInput)
    {
        // Same threading as loadRank, but a failed retcode toasts the server's own msg instead of
        // a fixed string.
        WebService.get().getSubjectStatistics(statisticsInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubjectStatisticsInfo>()
                {
                    public void handleStatistics(SubjectStatisticsInfo subjectStatisticsInfo)
                    {
                        if (subjectStatisticsInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(),
                                    subjectStatisticsInfo.msg);
                        } else {
                            showStatistics(subjectStatisticsInfo);
                        }
                    }

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(SubjectStatisticsInfo subjectStatisticsInfo)
                    {
                        handleStatistics(subjectStatisticsInfo);
                    }
                });
    }

    /**
     * Chooses the month-change text by sign: 0 gives rank_not_change, -3 gives rank_down with 3,
     * and 5 gives month_improve with 5. A negative avg_radio shows "--%". Otherwise the fraction
     * is scaled to a percent string, e.g. 0.5 becomes "50.0" before ParentsUtils rounds it. The
     * weak-point tags are rebuilt last.
     */
    private void showRank(StudentSubjectRankInfo rankInfo)
    {
        canView = rankInfo.product_info.couldview;
        canTry = rankInfo.product_info.couldtry;

        if (rankInfo.ranking.month_increase == 0) {
            rankImproveView.setText(R.string.rank_not_change);
        } else if (rankInfo.ranking.month_increase < 0) {

            rankImproveView.setText(getString(R.string.rank_down,
                    Math.abs(rankInfo.ranking.month_increase)));
        } else {
            rankImproveView.setText(getString(R.string.month_improve, rankInfo.ranking.month_increase));
        }

        // class_rank is filled with rank and class size, then parsed as HTML so markup in the
        // string resource is rendered.
        rankingView.setText(HtmlUtils.fromHtml(getString(R.string.class_rank, rankInfo.ranking.rank,
                rankInfo.ranking.count)));

        if (rankInfo.ranking.avg_radio < 0) {
            avgRateView.setText("--%");
        } else {
            avgRateView.setText(ParentsUtils.formatRoundedPercent(rankInfo.ranking.avg_radio * 100 + ""));
        }

        showWeakPoints(rankInfo);
    }

    /**
     * Expects data and its max_count_knowledge_point to be present. Unlike showRank, avg_radio is
     * scaled with no negative check.
     */
    private void showStatistics(SubjectStatisticsInfo statisticsInfo)
    {
        SubjectStatisticsInfo.StatisticsItem item = statisticsInfo.data;

        // The three task counts share the work_count format; the three video counts further down
        // share statistics_video_count.
        practiceCountView.setText(HtmlUtils.fromHtml(getString(R.string.work_count,
                item.preview_task_count)));
        commonCountView.setText(HtmlUtils.fromHtml(getString(R.string.work_count,
                item.exam_task_count)));
        lessonCountView.setText(HtmlUtils.fromHtml(getString(R.string.work_count,
                item.lesson_task_count)));

        rightCountView.setText(getString(R.string.single_count, item.correct_count));
        wrongCountView.setText(getString(R.string.single_count, item.wrong_count));
        revisedCountView.setText(getString(R.string.single_count,item.reviseret_count));
        gradeRateView.setText(ParentsUtils.formatRoundedPercent(item.avg_radio * 100 + ""));
        weakCountView.setText(getString(R.string.single_count, item.knowledge_point_count));

        maxWeakNameView.setText(item.max_count_knowledge_point.name);
        weakLessonCountView.setText(HtmlUtils.fromHtml(getString(R.string.statistics_video_count,
                item.weakknowledge_video_view_num)));
        questionLessonCountView.setText(HtmlUtils.fromHtml(getString(R.string.statistics_video_count,
                item.question_video_view_num)));
        synLessonCountView.setText(HtmlUtils.fromHtml(getString(R.string.statistics_video_count,
                item.yjlesson_question_done_num)));
    }

    /**
     * Does nothing without a child or with a cuid of 0. The progress dialog shown here is closed
     * in onCompleted or onError, whichever ends the stream.
     */
    private void loadLeakDetail(String kpId, final String knowledgeName)
    {
        if (child == null || 0 == child.cuid) {
            return;
        }
        showProgressDialog(R.string.loading);
        QueryLeakDetailInput input = new QueryLeakDetailInput();
        input.cuid = child.cuid;
        input.kpid = kpId;
        WebService.get().getLeakPointDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakPointDetailInfo>()
                {
                    public void handleLeakDetail(LeakPointDetailInfo leakPointDetailInfo)
                    {
                        //处理薄弱点详情的请求结果
                        if (leakPointDetailInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.fetch_leak_point_detail_failed);
                        } else {
                            // couldview 1 opens the lessons. Otherwise producttype 1 shows the
                            // purchase dialog with the trial flag, and a successful free trial
                            // calls refreshData to reload both panels. Any other producttype goes
                            // to handlePurchase with the product details.
                            if (1 == leakPointDetailInfo.couldview) {
                                openLeakDetail(leakPointDetailInfo.lessons, knowledgeName);
                            } else {
                                if (leakPointDetailInfo.producttype == 1) {
                                    ParentsUtils.showPurchaseDialog(OneSubCollectionActivity.this,
                                            leakPointDetailInfo.couldtry, subjectId,child,
                                            new FreeUseMemberDialog.FreeUseCallback() {
                                        @Override
                                        public void onFreeUseSucceeded() {
                                            refreshData();
                                        }
                                    });
                                } else {

                                    ParentsUtils.handlePurchase(OneSubCollectionActivity.this,
                                            leakPointDetailInfo.product, leakPointDetailInfo.producttype,child);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted()
                    {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo leakPointDetailInfo)
                    {
                        handleLeakDetail(leakPointDetailInfo);
                    }
                });
    }

    /**
     * A null or empty lesson list only toasts. Otherwise the list is passed whole as the "data"
     * extra, cast to Serializable, together with the knowledge name and subject id.
     */
    private void openLeakDetail(List<LeakPointDetailInfo.KnowledgeItem> lessons,
                                final String knowledgeName)
    {
        if (lessons == null || lessons.size() < 1) {
            toast(R.string.have_no_leak_point_detail);
            return;
        }

        Intent intent = new Intent(OneSubCollectionActivity.this, QuestionResolveActivityV2.class);
        intent.putExtra("data", (Serializable) lessons);
        intent.putExtra("knowledgename", knowledgeName);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    /**
     * Sets the grade label to the child's own grade and appends the grade range to the adapter.
     * Because appendGrades adds rather than replaces, a second call would list every grade twice.
     */
    private void bindStatisticViews()
    {
        practiceCountView = (TextView) findViewById(R.id.tv_practice_count);
        commonCountView = (TextView) findViewById(R.id.tv_common_count);
        lessonCountView = (TextView) findViewById(R.id.tv_lesson_count);
        rightCountView = (TextView) findViewById(R.id.tv_right_count);
        wrongCountView = (TextView) findViewById(R.id.tv_wrong_count);
        revisedCountView = (TextView) findViewById(R.id.tv_revised_count);
        gradeRateView = (TextView) findViewById(R.id.tv_grade_rate);
        weakCountView = (TextView) findViewById(R.id.tv_weak_count);
        maxWeakNameView = (TextView) findViewById(R.id.tv_max_weak_name);
        weakLessonCountView = (TextView) findViewById(R.id.tv_weak_lesson_count);
        questionLessonCountView = (TextView) findViewById(R.id.tv_question_lesson_count);
        synLessonCountView = (TextView) findViewById(R.id.tv_syn_lesson_count);
        gradeView = (TextView) findViewById(R.id.tv_grade);
        gradeView.setText(child.grade_name);
        gradeAdapter.appendGrades(gradeRanges);

        gradeSelectView = findViewById(R.id.view_gradeSelect);
        gradeSelectView.setOnClickListener(this);
    }

    /**
     * Clears the tag layout, then adds one styled TextView per weak point. Margins of 10 and
     * padding of 40 by 20 are raw pixels. Each tag gets its own listener holding its item, so taps
     * pass that item's id and name to loadLeakDetail. max_knowledge_points must not be null.
     */
    private void showWeakPoints(StudentSubjectRankInfo rankInfo)
    {
        weakLayout.removeAllViews();

        final List<StudentSubjectRankInfo.WeakPointItem> weakPoints = rankInfo.max_knowledge_points;
        for (int i = 0; i < weakPoints.size(); i++) {
            TextView tv = new TextView(getApplicationContext());
            tv.setText(weakPoints.get(i).name);
            tv.setTextColor(ContextCompat.getColor(this,R.color.submit));
            final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) params).setMargins(10, 10, 10, 10);
            tv.setLayoutParams(params);
            tv.setBackgroundResource(R.drawable.bg_for_max_weak);
            tv.setPadding(40, 20, 40, 20);
            tv.setOnClickListener(new WeakPointClickListener(weakPoints.get(i)));
            weakLayout.addView(tv);
        }
    }

    /**
     * Always sends the child's own gradeid. Any grade picked from the popup is therefore replaced
     * on the next resume or free-trial success, and the grade label goes back to the child's.
     */
    private void refreshData()
    {
        statisticsInput.gradeid = child.gradeid;
        gradeView.setText(child.grade_name);
        statisticsInput.classid = child.classid;
        statisticsInput.student_uid = child.cuid;
        statisticsInput.subjectid = subjectId;
        loadStatistics(statisticsInput);

        // The title is taken from subjectId on each refresh.
        titleView.setText(SubjectManagerFactory.get().getSubjectName(subjectId));
        // rankInput carries only subject and student, so a grade picked in the popup never affects
        // the rank panel.
        rankInput.subjectid = subjectId;
        rankInput.student_uid = child.cuid;
        loadRank(rankInput);
    }

    /**
     * Builds a fresh full-screen popup holding the grade list. It is focusable so it takes input
     * while shown. Its touch listener dismisses on a release above the list's top or below its
     * bottom: with the list spanning y 200 to 800, releasing at 900 or 100 closes it, while 500
     * leaves it open. It returns true, so touches reaching the popup background are consumed.
     */
    private void showGradePopup()
    {
        View popupView = LayoutInflater.from(this).inflate(R.layout.view_for_select_grade,null);
        gradePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gradePopup.setFocusable(true);

        final ListView listView = (ListView) popupView.findViewById(R.id.lv_grade);
        listView.setAdapter(gradeAdapter);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = listView.getTop();
                int bottom = listView.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y>bottom || y<height) {
                        gradePopup.dismiss();
                    }

                }
                return true;
            }
        });

        gradePopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Drops down directly under the grade selector with no offset.
        gradePopup.showAsDropDown(gradeSelectView,0,0);

    }

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_one_sub_collection;
    }

    @Override
    protected void setContentView()
    {
        // Rank views are bound first; bindStatisticViews also reads child and gradeAdapter, which
        // initData must already have set.
        bindRankViews();
        bindStatisticViews();
    }

    @Override
    protected void setHeader()
    {
        // Hides the text back and confirm buttons and shows the image back button, which just
        // finishes the activity.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView backView = (ImageView) findViewById(R.id.parent_title_back_img);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void initData()
    {
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        // A missing subject extra yields 0, which is still sent in both requests.
        subjectId = getIntent().getLongExtra("subject_id",0);

        rankInput = new FetchStudentSubjectRankInput();
        statisticsInput = new FetchSubjectStatisticsInput();
        // Dereferences child at once, so a missing "child" extra fails here.
        gradeRanges = child.grade_range;

        // The adapter starts with its own empty list; grades are added later through appendGrades.
        gradeAdapter = new GradeAdapter(this,new ArrayList<ParentsLoginResponse.Children.GradeRange>());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_gradeSelect:
                showGradePopup();
                break;

            default:

                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads both panels every time the screen comes back, including after the lesson screen
        // or a purchase flow.
        refreshData();
    }

    /**
     * Captures one weak point so its tag's tap loads that point's detail.
     */
    private class WeakPointClickListener implements View.OnClickListener
    {
        private StudentSubjectRankInfo.WeakPointItem weakPoint;

        private WeakPointClickListener(StudentSubjectRankInfo.WeakPointItem weakPoint)
        {
            this.weakPoint = weakPoint;
        }

        @Override
        public void onClick(View v)
        {
            loadLeakDetail(weakPoint.id, weakPoint.name);
        }
    }

    /**
     * Holds the list passed at construction and adds to it in appendGrades, so it never shares the
     * child's grade_range list.
     */
    private class GradeAdapter extends BaseAdapter
    {
        private Context context;
        private List<ParentsLoginResponse.Children.GradeRange> grades;

        private GradeAdapter(Context context, List<ParentsLoginResponse.Children.GradeRange> grades)
        {
            this.context = context;
            this.grades = grades;
        }

        /**
         * Null input is ignored; otherwise the items are added and the list view is told to
         * redraw.
         */
        private void appendGrades(List<ParentsLoginResponse.Children.GradeRange> grades)
        {
            if (grades != null)
            {
                this.grades.addAll(grades);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            return grades == null ? 0 : grades.size();
        }

        @Override
        public Object getItem(int position)
        {
            // An out-of-range position or a missing list yields a new empty GradeRange instead of
            // throwing.
            return (grades == null || position >= grades.size() || position < 0) ?
                    new ParentsLoginResponse.Children.GradeRange() : grades.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Recycles rows through a view holder stored as the tag. The click listener is replaced on
         * every bind, so a recycled row always acts on its current grade. A null grade leaves the
         * previous text and listener on the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GradeViewHolder holder;
            if (convertView == null)
            {
                holder = new GradeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.itme_for_select_grade,
                        null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GradeViewHolder) convertView.getTag();
            }

            ParentsLoginResponse.Children.GradeRange grade = grades.get(position);
            if (grade != null)
            {
                holder.nameView.setText(grade.name);
                holder.nameView.setOnClickListener(new GradeClickListener(grade));
            }

            return convertView;
        }

        private class GradeViewHolder
        {
            private TextView nameView;
        }

        private class GradeClickListener implements View.OnClickListener
        {
            private ParentsLoginResponse.Children.GradeRange grade;

            private GradeClickListener(ParentsLoginResponse.Children.GradeRange grade)
            {
                this.grade = grade;
            }

            /**
             * Shows the chosen grade, writes its id into the shared statisticsInput, closes the
             * popup and reloads statistics only. Class, student and subject stay as refreshData
             * last set them.
             */
            @Override
            public void onClick(View v)
            {
                gradeView.setText(grade.name);
                statisticsInput.gradeid = grade.id;
                gradePopup.dismiss();

                loadStatistics(statisticsInput);
            }
        }
    }
}
