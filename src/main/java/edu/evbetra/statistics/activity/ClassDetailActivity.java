/*
 * Shows statistics for one school class: a block of class-wide averages and a paged list of
 * per-student values, sortable by several measures, with a dropdown popup for switching to another
 * class. initParams reads the class, grade and subject from the launching Intent, filters the
 * school's grades and prepares the shared list request in statisticsInput. bindViews and
 * setupList, run from initListeners, depend on that state. loadClassAverage fills the summary text
 * views from its own one-off request, while loadStudentStats pages through the student list,
 * guarded by page, loadState and listGeneration. The radio buttons, the column title, the class
 * popup and scrolling to the bottom each edit statisticsInput and call loadStudentStats again.
 */
package edu.evbetra.statistics.activity;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.trello.rxlifecycle.android.ActivityEvent;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.statistics.BaseActivity2;
import edu.evbetra.statistics.R;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.model.ClassStatisticsInput;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 班级详情界面
 */
public class ClassDetailActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnLoadMoreListener {

    private IRecyclerView recyclerView;
    private ImageView pullIcon;
    private TextView titleContent;
    private RadioButton scoreRadio, testRadio, midRadio, endRadio, allRadio, checkRadio,
            correctRadio, submitRadio;
    private TextView dayText, monthText, midText, endText, allText, checkText, correctText,
            submitText, titleText;
    /**
     * Grades offered in the class popup: every school grade when gradeId is 0, otherwise only the
     * grade whose id matches gradeId.
     */
    private List<SchoolInfo.GradeItem> grades;
    /**
     * Class currently shown. It is replaced when a class is picked in the popup, and its id goes
     * into both requests and decides which popup entry is highlighted.
     */
    private SchoolInfo.ClassItem classItem;
    /**
     * Rows of the student list. The same list instance is handed to StudentAdapter, so clearing or
     * appending here is what the adapter displays after notifyDataSetChanged.
     */
    private List<ClassStatisticsInfo.DataItem> students;
    private long gradeId, subjectId;
    private SubjectPopupWindow subjectPopup;
    private int schoolId;
    private StudentAdapter studentAdapter;
    private NestedScrollView scrollView;
    /**
     * Page most recently requested for the student list, starting at 1. It is copied into
     * statisticsInput.page whenever it changes, and moved back one step when a load-more request
     * fails.
     */
    private int page = 1;
    /**
     * Page count reported by the server, taken only from a page-1 response. It stays 0 until then,
     * which keeps the scroll listener from calling onLoadMore.
     */
    private int totalPage;
    /**
     * Request reused for every student-list call; sort field, reverse flag, page and class id are
     * edited in place before each call.
     */
    private ClassStatisticsInput statisticsInput;
    @RefreshMode
    private int loadState;
    private LoadMoreFooterView footerView;
    /**
     * Incremented whenever page 1 is requested. Each request captures the value, and a response
     * whose value is no longer current is dropped. Example: while page 3 loads under generation 2,
     * choosing a new sort requests page 1 as generation 3, so the late page-3 response is ignored
     * instead of being appended to the new list.
     */
    private int listGeneration;

    /**
     * 加载到底部显示foot时，设置为正在加载状态，防止在滑动迅速时频繁触发加载更多
     */
    private static final int STATE_LOADING = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    protected void initListeners() {
        // bindViews must run before setupList, because setupList uses the scroll view, title text
        // and other views that bindViews looks up.
        bindViews();
        setupList();
    }

    /**
     * Looks up the views, registers this activity as the listener for all eight radio buttons and
     * writes the grade plus class name into the title. classItem must already be set by
     * initParams, or the last line throws a NullPointerException.
     */
    private void bindViews() {
        recyclerView = (IRecyclerView) findViewById(R.id.rv_student);
        pullIcon = (ImageView) findViewById(R.id.iv_pull);
        titleContent = (TextView) findViewById(R.id.statistic_title_content);
        scoreRadio = (RadioButton) findViewById(R.id.rb_score);
        testRadio = (RadioButton) findViewById(R.id.rb_test);
        midRadio = (RadioButton) findViewById(R.id.rb_mid);
        endRadio = (RadioButton) findViewById(R.id.rb_end);
        allRadio = (RadioButton) findViewById(R.id.rb_all);
        checkRadio = (RadioButton) findViewById(R.id.rb_check);
        correctRadio = (RadioButton) findViewById(R.id.rb_correct);
        submitRadio = (RadioButton) findViewById(R.id.rb_submit);
        dayText = (TextView) findViewById(R.id.tv_day);
        monthText = (TextView) findViewById(R.id.tv_month);
        midText = (TextView) findViewById(R.id.tv_mid);
        endText = (TextView) findViewById(R.id.tv_end);
        allText = (TextView) findViewById(R.id.tv_all);
        checkText = (TextView) findViewById(R.id.tv_check);
        correctText = (TextView) findViewById(R.id.tv_correct);
        submitText = (TextView) findViewById(R.id.tv_submit);
        titleText = (TextView) findViewById(R.id.tv_title);
        scrollView = (NestedScrollView) findViewById(R.id.nv_content);

        scoreRadio.setOnCheckedChangeListener(this);
        testRadio.setOnCheckedChangeListener(this);
        midRadio.setOnCheckedChangeListener(this);
        endRadio.setOnCheckedChangeListener(this);
        allRadio.setOnCheckedChangeListener(this);
        checkRadio.setOnCheckedChangeListener(this);
        correctRadio.setOnCheckedChangeListener(this);
        submitRadio.setOnCheckedChangeListener(this);
        titleContent.setText(classItem.grade__name + classItem.name);
    }

    /**
     * Configures the RecyclerView with its load-more footer, starts the first two requests, and
     * installs the scroll and title-click listeners that trigger further loads.
     */
    private void setupList() {
        recyclerView.setLoadMoreFooterView(R.layout.recycler_load_more_view);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        //false 表示不反同顺序排列
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the students list itself rather than a copy, so later clear and addAll
        // calls only need notifyDataSetChanged.
        studentAdapter = new StudentAdapter(students);
        recyclerView.setAdapter(studentAdapter);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls as part of the outer NestedScrollView, so
        // reaching the end is also detected through the scroll view listener below.
        recyclerView.setNestedScrollingEnabled(false);
        // Both requests go out together. Each shows the loading indicator and dismisses it on its
        // own response.
        loadClassAverage();
        loadStudentStats();

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int
                    oldScrollX, int oldScrollY) {
                //page <= totalPage防止没有更多数据时多次调用OnLoadMore方法加载更多
                if(page <= totalPage && scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    onLoadMore();
                }
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sort direction between 1 and 0 and reloads from page 1. That reload
                // starts a new list generation, so responses for the old order are dropped.
                statisticsInput.reverse = statisticsInput.reverse == 1 ? 0 : 1;
                page  = 1;
                statisticsInput.page = page;
                loadStudentStats();
            }
        });
    }

    /**
     * Builds a fresh popup on each open, listing the filtered grades with their classes. The new
     * window is stored in subjectPopup so that class clicks in GradeListAdapter can dismiss it.
     */
    private void showSubjectPopup() {
        // Turns the arrow icon half a turn; the dismiss listener below turns it back, so the icon
        // reflects whether the popup is open.
        if (pullIcon.getRotation() == 180) {
            pullIcon.setRotation(0);
        } else {
            pullIcon.setRotation(180);
        }
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject,
                null);
        ListView subjectList = (ListView) view.findViewById(R.id.lv_subject_content);
        GradeListAdapter classDetailAdapter = new GradeListAdapter(grades);
        subjectList.setAdapter(classDetailAdapter);
        subjectPopup = new SubjectPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        subjectPopup.setFocusable(true);
        // Touch handling on the popup's root view: a release above or below the class list, or
        // left of it, closes the popup. Only the top, bottom and left edges are compared, and
        // returning true consumes every touch that reaches the root.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View mContupwindow = v.findViewById(R.id.lv_subject_content);
                int top = mContupwindow.getTop();
                int bottom = mContupwindow.getBottom();
                int left = mContupwindow.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        subjectPopup.dismiss();
                    }
                }
                return true;
            }
        });

        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pullIcon.getRotation() == 180) {
                    pullIcon.setRotation(0);
                } else {
                    pullIcon.setRotation(180);
                }
            }
        });
        subjectPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // The popup opens anchored below the title bar layout.
        subjectPopup.showAsDropDown(findViewById(R.id.statistic_title_layout));
    }

    /**
     * 加载班级平均
     */
    private void loadClassAverage() {
        // Uses a local input, separate from the statisticsInput field, so this summary request
        // never changes the list's page, sort or reverse settings.
        showLoading(R.string.loading);
        ClassStatisticsInput statisticsInput = new ClassStatisticsInput();
        statisticsInput.action = "get_class_stats";
        statisticsInput.school_id = schoolId;
        statisticsInput.subject_id = subjectId;
        statisticsInput.grade_id = gradeId;
        statisticsInput.class_id = classItem.id;
        // Carries the class, subject and grade; unlike the list request, it has no paging or sort
        // fields.
        statisticsInput.sub_action = "class_stats_avg";

        // Runs the call on the IO scheduler, delivers results on the main thread, and unsubscribes
        // at DESTROY so no view is touched after the activity is gone.
        ApiClient.getApiService().getClassStatistics(statisticsInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ClassStatisticsInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<ClassStatisticsInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only hides the indicator; the summary keeps whatever text it
                        // had.
                        dismissLoading();
                    }

                    @Override
                    public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                        dismissLoading();
                        // Only a retcode of 0 updates the views. Only the first data item is read,
                        // so data must hold at least one element.
                        if (classStatisticsInfo.retcode == 0) {
                            ClassStatisticsInfo.DataItem dataItem = classStatisticsInfo.data.get(0);
                            // Rates arrive as fractions and are shown rounded after multiplying by
                            // 100, so 0.876 becomes 88, and -1 shows as "--". This one has no "%"
                            // suffix, unlike the three rates below.
                            dayText.setText(dataItem.rate_correct == -1 ? "--" :
                                    String.valueOf(Math.round(dataItem.rate_correct * 100)));
                            // Exam scores use a count of 0 as their empty marker. Otherwise the
                            // formatted score is followed by the month_count_every string filled
                            // with that count.
                            monthText.setText(dataItem.count_month == 0 ? "--" : StatisticsPrefs
                                    .formatRate(dataItem.score_month) + getString(R.string
                                    .month_count_every, dataItem.count_month));
                            midText.setText(dataItem.count_middle == 0 ? "--" : StatisticsPrefs
                                    .formatRate(dataItem.score_middle) + getString(R.string
                                    .month_count_every, dataItem.count_middle));
                            endText.setText(dataItem.count_end == 0 ? "--" : StatisticsPrefs
                                    .formatRate(dataItem.score_end) + getString(R.string
                                    .month_count_every, dataItem.count_end));
                            // The overall average uses -1, not a zero count, as its empty marker.
                            allText.setText(dataItem.score_avg == -1 ? "--" : String.valueOf
                                    (StatisticsPrefs.formatRate(dataItem.score_avg)));
                            // For example, rate_check 0.5 is shown as "50%".
                            checkText.setText(dataItem.rate_check == -1 ? "--" : Math.round
                                    (dataItem.rate_check * 100) + "%");
                            correctText.setText(dataItem.rate_reviseret == -1 ? "--" :
                                    Math.round(dataItem.rate_reviseret * 100) + "%");
                            submitText.setText(dataItem.rate_submit == -1 ? "--" : Math.round
                                    (dataItem.rate_submit * 100) + "%");
                        }
                    }
                });
    }

    /**
     * 加载学生答题状况
     */
    private void loadStudentStats() {
        showLoading(R.string.loading);
        // Copies the current class id into the shared request on every call, since picking another
        // class in the popup only replaces classItem.
        statisticsInput.class_id = classItem.id;
        // page is captured because it can change before the response arrives. The captured value
        // decides whether this response starts a fresh list and where to roll back on failure.
        final int requestPage = page;
        // Only a page-1 request starts a new generation. Load-more requests keep the current one,
        // so their responses are still accepted.
        if (requestPage == 1) {
            listGeneration++;
        }
        final int generation = listGeneration;

        ApiClient.getApiService().getClassStatistics(statisticsInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ClassStatisticsInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<ClassStatisticsInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        // A stale response is dropped without touching page or loadState, since a
                        // newer page-1 request now owns the list state.
                        if (generation != listGeneration) {
                            return;
                        }
                        // A failed load-more moves page back, so the next scroll to the bottom
                        // asks for the same page again. For example, page 2, then onLoadMore
                        // requests 3, an error arrives, and page returns to 2.
                        if (loadState == STATE_LOADING) {
                            page = requestPage - 1;
                            statisticsInput.page = page;
                        }
                        loadState = 0;
                    }

                    @Override
                    public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                        dismissLoading();
                        if (generation != listGeneration) {
                            return;
                        }
                        // A non-zero retcode is handled the same way as a failed request.
                        if (classStatisticsInfo.retcode != 0) {
                            if (loadState == STATE_LOADING) {
                                page = requestPage - 1;
                                statisticsInput.page = page;
                            }
                            loadState = 0;
                            return;
                        }
                        // A page-1 response replaces the list and is the only response that
                        // updates totalPage.
                        if (requestPage == 1) {
                            totalPage = classStatisticsInfo.total_page;
                            students.clear();
                        }
                        if (loadState == STATE_LOADING) {
                            // An empty load-more page marks the end: the footer shows THE_END and
                            // the RecyclerView stops asking for more.
                            if (classStatisticsInfo.data == null || classStatisticsInfo.data.size() == 0) {
                                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                students.addAll(classStatisticsInfo.data);
                                studentAdapter.notifyDataSetChanged();
                                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                                recyclerView.setLoadMoreEnabled(true);
                            }
                        } else {
                            // A page-1 response is appended after the clear above. data must be
                            // non-null here, because addAll throws on null.
                            students.addAll(classStatisticsInfo.data);
                            studentAdapter.notifyDataSetChanged();
                            footerView.setStatus(LoadMoreFooterView.Status.GONE);
                            recyclerView.setLoadMoreEnabled(true);
                        }
                        // The request is finished whichever branch ran, so the next onLoadMore is
                        // allowed to start.
                        loadState = 0;
                    }
                });
    }

    @Override
    protected void initViews() {
        StatusBarUtils.setStatusBarLightMode(this);

        findViewById(R.id.tv_refresh).setVisibility(View.GONE); // 隐藏刷新按钮

        findViewById(R.id.ll_content).setOnClickListener(this);
        View backImage = findViewById(R.id.statistic_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        // Reads the launch extras: the class as a Serializable under "class", and the subject and
        // grade ids as longs that default to 0.
        classItem = (SchoolInfo.ClassItem) intent.getSerializableExtra("class");
        subjectId = intent.getLongExtra("subjectId", 0);
        gradeId = intent.getLongExtra("gradeId", 0);
        grades = new ArrayList<>();
        students = new ArrayList<>();
        SchoolInfo schoolInfo = StatisticsPrefs.getSchool();
        schoolId = StatisticsPrefs.getSchoolId();
        // A gradeId of 0 offers every grade of the school in the popup. Otherwise only the grade
        // with that id is offered, so classes can be switched within that grade only.
        if (0L == gradeId) {
            grades.addAll(schoolInfo.grade_info);
        } else {
            for (int i = 0; i < schoolInfo.grade_info.size(); i++) {
                if (gradeId == schoolInfo.grade_info.get(i).id) {
                    grades.add(schoolInfo.grade_info.get(i));
                }
            }
        }
        // Defaults for the list request: sorted by rate_correct, 20 students per page, reverse
        // flag 1, starting at page 1. class_id is filled in later by loadStudentStats.
        statisticsInput = new ClassStatisticsInput();
        statisticsInput.action = "get_students_stats";
        statisticsInput.school_id = schoolId;
        statisticsInput.subject_id = subjectId;
        statisticsInput.order_by = "rate_correct";
        statisticsInput.count = 20;
        statisticsInput.page = page;
        statisticsInput.reverse = 1;
        loadState = 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener also fires for a button being unchecked. Only the newly checked button
        // acts, so an unchecked button triggers no request.
        if (buttonView.isChecked()) {  // 只处理被选中的按钮
            int id = buttonView.getId();
            // Each button sets the server sort field and the column title. The same field name
            // later decides which value StudentAdapter shows in each row.
            if (id == R.id.rb_score) {
                statisticsInput.order_by = "rate_correct";
                titleText.setText(getString(R.string.day_score));
            } else if (id == R.id.rb_test) {
                statisticsInput.order_by = "score_month";
                titleText.setText(getString(R.string.month_test) + getString(R.string
                        .every_student_test));
            } else if (id == R.id.rb_mid) {
                statisticsInput.order_by = "score_middle";
                titleText.setText(getString(R.string.mid_term) + getString(R.string
                        .every_student_test));
            } else if (id == R.id.rb_end) {
                statisticsInput.order_by = "score_end";
                titleText.setText(getString(R.string.end_term) + getString(R.string
                        .every_student_test));
            } else if (id == R.id.rb_all) {
                statisticsInput.order_by = "score_avg";
                titleText.setText(getString(R.string.all_score));
            } else if (id == R.id.rb_check) {
                statisticsInput.order_by = "rate_check";
                titleText.setText(getString(R.string.check_rate));
            } else if (id == R.id.rb_correct) {
                statisticsInput.order_by = "rate_reviseret";
                titleText.setText(getString(R.string.correct1_rate));
            } else if (id == R.id.rb_submit) {
                statisticsInput.order_by = "rate_submit";
                titleText.setText(getString(R.string.submit_rate));
            }
            // Any new sort restarts at page 1 and scrolls back to the top of the content.
            page = 1;
            statisticsInput.page = page;
            scrollView.smoothScrollTo(0, 0);
            loadStudentStats();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_content) {
            showSubjectPopup();
        } else if (id == R.id.statistic_title_back_img) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        // onLoadMore is called both by the RecyclerView's load-more callback and by the scroll
        // listener. The loadState check lets only one request run at a time. page is advanced
        // before the request, and loadStudentStats rolls it back if that request fails.
        if (loadState == 0) {
            page++;
            statisticsInput.page = page;
            loadState = STATE_LOADING;
            loadStudentStats();
            // The footer switches to loading after the request is sent. The response handler later
            // sets it to GONE or THE_END.
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    /**
     * Adapter over the activity's students list, showing each student's name and one value chosen
     * by the current statisticsInput.order_by.
     */
    private class StudentAdapter extends RecyclerView.Adapter {
        private List<ClassStatisticsInfo.DataItem> students;

        public StudentAdapter(List<ClassStatisticsInfo.DataItem> students) {
            this.students = students;
        }

        /*
         * 创建ViewHolder，意思就是这个布局上面会显示什么东西
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated without a parent, so layout params declared on the item's root
            // element are not applied.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_class,
                    null);
            return new StudentViewHolder(view);
        }

        /**
         * 绑定ViewHolder，就是你要显示的ViewHolder这个时候才开始显示内容
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            ClassStatisticsInfo.DataItem dataItem = students.get(position);
            if (dataItem != null) {
                studentViewHolder.nameText.setText(dataItem.student_info.realname);
                // The measure is read from statisticsInput.order_by each time a row is bound.
                // Formats match the class summary: fractions are multiplied by 100 and rounded,
                // and -1 or a zero count shows "--". The three rate fields end in "%", while
                // rate_correct does not.
                if ("rate_correct".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.rate_correct == -1 ? "--" :
                            String.valueOf(Math.round(dataItem.rate_correct * 100)));
                } else if ("score_month".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.count_month == 0 ? "--" : StatisticsPrefs
                            .formatRate(dataItem.score_month) + getString(R.string
                            .month_count_every, dataItem.count_month));
                } else if ("score_middle".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.count_middle == 0 ? "--" : StatisticsPrefs
                            .formatRate(dataItem.score_middle) + getString(R.string
                            .month_count_every, dataItem.count_middle));
                } else if ("score_end".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.count_end == 0 ? "--" : StatisticsPrefs
                            .formatRate(dataItem.score_end) + getString(R.string
                            .month_count_every, dataItem.count_end));
                } else if ("score_avg".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.score_avg == -1 ? "--" :
                            String.valueOf(StatisticsPrefs.formatRate(dataItem.score_avg)));
                } else if ("rate_check".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.rate_check == -1 ? "--" :
                            String.valueOf(Math.round(dataItem.rate_check * 100)) + "%");
                } else if ("rate_reviseret".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.rate_reviseret == -1 ? "--" :
                            String.valueOf(Math.round(dataItem.rate_reviseret * 100)) + "%");
                } else if ("rate_submit".equals(statisticsInput.order_by)) {
                    studentViewHolder.scoreText.setText(dataItem.rate_submit == -1 ? "--" :
                            String.valueOf(Math.round(dataItem.rate_submit * 100)) + "%");
                }
            }
        }

        /*
         * 数据源条数
         */
        @Override
        public int getItemCount() {
            return students == null ? 0 : students.size();
        }


        public class StudentViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText, scoreText;

            public StudentViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_class_name);
                scoreText = (TextView) itemView.findViewById(R.id.tv_average_count);
            }
        }
    }

    /**
     * Popup list with one row per grade. Each row embeds an InnerListView of that grade's classes,
     * filled by ClassNameAdapter.
     */
    private class GradeListAdapter extends BaseAdapter {
        private List<SchoolInfo.GradeItem> grades;


        public GradeListAdapter(List<SchoolInfo.GradeItem> grades) {
            this.grades = grades;
        }

        @Override
        public int getCount() {
            return grades == null ? 0 : grades.size();
        }

        @Override
        public Object getItem(int position) {
            return this.grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GradeListViewHolder holder;
            // Standard row reuse: a new row is inflated and tagged with its holder only when there
            // is no view to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .item_class_detail, null);
                holder = new GradeListViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GradeListViewHolder) convertView.getTag();
            }
            final SchoolInfo.GradeItem gradeItem = grades.get(position);
            if (gradeItem != null) {
                // A new ClassNameAdapter and click listener are set on every bind, so a recycled
                // row always lists the classes of the grade at its current position.
                ClassNameAdapter classNameAdapter = new ClassNameAdapter(gradeItem.class_list,
                        gradeItem.name);
                holder.classList.setAdapter(classNameAdapter);
                holder.classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long
                            id) {
                        // Here position is the class's index within the grade's class list; it
                        // shadows the grade position passed to getView.
                        classItem = gradeItem.class_list.get(position);
                        titleContent.setText(gradeItem.name + classItem.name);
                        // Switching class restarts paging at 1, which starts a new list
                        // generation. It then refreshes both the list and the class averages and
                        // closes the popup, whose dismiss listener turns the arrow back.
                        page = 1;
                        statisticsInput.page = page;
                        loadStudentStats();
                        loadClassAverage();
                        subjectPopup.dismiss();
                    }
                });
            }
            return convertView;
        }

        private class GradeListViewHolder {
            private InnerListView classList;

            public GradeListViewHolder(View convertView) {
                classList = (InnerListView) convertView.findViewById(R.id.lv_grade);
            }
        }
    }

    /**
     * Lists the classes of one grade, each labelled with the grade name plus the class name, and
     * highlights the class currently shown.
     */
    private class ClassNameAdapter extends BaseAdapter {
        private List<SchoolInfo.ClassItem> classes;
        private String gradeName;

        public ClassNameAdapter(List<SchoolInfo.ClassItem> classes, String gradeName) {
            this.classes = classes;
            this.gradeName = gradeName;
        }

        @Override
        public int getCount() {
            return classes == null ? 0 : classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassNameViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .item_grade, null);
                holder = new ClassNameViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ClassNameViewHolder) convertView.getTag();
            }
            SchoolInfo.ClassItem classItem = classes.get(position);
            if (classItem != null) {
                holder.gradeNameText.setText(gradeName + classItem.name);
                // Classes are compared by id, not by object. The shown class gets the
                // text_bottom_bar colour and every other class gets color_66. The colour is set on
                // every bind, so a reused view does not keep an old highlight.
                if (ClassDetailActivity.this.classItem != null) {
                    holder.gradeNameText.setTextColor(getResources().getColor(ClassDetailActivity.this.classItem
                            .id == classItem.id ? R.color.text_bottom_bar : R.color.color_66));
                }
            }
            return convertView;
        }

        private class ClassNameViewHolder {
            private TextView gradeNameText;

            public ClassNameViewHolder(View convertView) {
                gradeNameText = (TextView) convertView.findViewById(R.id.tv_grade_name);
            }
        }
    }
}
