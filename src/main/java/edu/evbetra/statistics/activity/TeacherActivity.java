/*
 * Shows a paged, sortable list of per-teacher homework statistics for one subject and one grade,
 * with pull-to-refresh and load-more. initParams builds the subject and grade choices and the
 * shared request input, and bindViews reads the chosen subject, so initParams must have run before
 * initListeners. Sort buttons, the header toggle and the subject and grade popups each change
 * statisticsInput, reset page to 1 and call loadData. loadData tags each request with a serial
 * number so only the newest reply is applied. handleTeacherInfo then replaces or extends
 * teacherList, which the adapter renders directly.
 */
package edu.evbetra.statistics.activity;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle.android.ActivityEvent;

import edu.evbetra.library.utils.StatusBarUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.statistics.BaseActivity2;
import edu.evbetra.statistics.R;
import edu.evbetra.statistics.adapter.GradeAdapter;
import edu.evbetra.statistics.adapter.SubjectAdapter;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.model.ClassStatisticsInput;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.model.TeacherInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 老师统计列表
 */
public class TeacherActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener,
        PullToRefreshBase.OnRefreshListener2 {

    private TextView titleView;
    private ImageView pullIcon;

    private RadioButton publishRadio;
    private RadioButton weikeRadio;

    private RadioButton scoreRadio;
    private RadioButton checkRadio;
    private RadioButton correctRadio;
    private RadioButton submitRadio;

    private ImageView gradePullIcon;
    private TextView gradeText;
    private TextView dayTitle;

    private PullToRefreshListView listView;

    /**
     * The same list object is handed to the adapter in initList, so results reach the screen by
     * clearing or appending in place and then calling notifyDataSetChanged; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<TeacherInfo.TeacherData> teacherList;

    /**
     * Holds every subject except the one currently selected, so the subject popup lists only the
     * other choices.
     */
    private List<SchoolInfo.SubjectItem> subjectList;
    /**
     * The first entry is always a synthetic "all grades" item with id 0, added ahead of the
     * school's own grades.
     */
    private List<SchoolInfo.GradeItem> gradeList;
    private SchoolInfo.SubjectItem subject;
    private SchoolInfo.GradeItem grade;

    private TeacherListAdapter adapter;
    private ClassStatisticsInput statisticsInput;

    /**
     * 1-based page of the current result set; it is reset to 1 whenever a filter or the sort
     * changes, and copied into statisticsInput.page before each request.
     */
    private int page = 1;
    /**
     * Set only from a page-1 response. It stays 0 until the first page arrives, so a pull-up
     * before then reports that everything is loaded.
     */
    private int totalPage;
    /**
     * Incremented by every loadData call; callbacks compare it with the value they captured so
     * that replies from superseded requests are ignored.
     */
    private int requestSerial;

    /**
     * Renders teacherList rows; each row has a collapsible details area, and its right-hand figure
     * follows the current sort key.
     */
    private class TeacherListAdapter extends BaseAdapter {
        private List<TeacherInfo.TeacherData> teachers;

        public TeacherListAdapter(List<TeacherInfo.TeacherData> teachers) {
            this.teachers = teachers;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return teachers == null ? 0 : teachers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated only when no old row is offered, and
            // its ViewHolder is kept in the tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_teacher, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TeacherInfo.TeacherData teacherData = teachers.get(position);
            if (teacherData != null) {
                if (teacherData.teacher_info != null) {
                    holder.teacherName.setText(teacherData.teacher_info.realname);
                }
                StringBuilder classBuilder = new StringBuilder();
                // Builds the class list grouped by grade: names are joined without separators
                // while grade_id stays the same, and a change of grade closes the group and opens
                // a new one headed by the first character of that grade's name. Example: classes 1
                // and 2 in grade "Seven" and class 3 in "Eight" give "1" + "2" + ")\nE(3"; the
                // prefix then added below yields "S(12)\nE(3)".
                for (int i = 0; i < teacherData.class_info.size(); i++) {
                    if (i > 0) {
                        if (teacherData.class_info.get(i-1).grade_id == teacherData.class_info.get(i).grade_id) {
                            classBuilder.append(teacherData.class_info.get(i).name);
                        } else {
                            SchoolInfo.ClassItem classItem = teacherData.class_info.get(i);
                            classBuilder.append(")\n" + classItem.grade__name.charAt(0) + "(" + classItem.name);
                        }
                    } else {
                        classBuilder.append(teacherData.class_info.get(i).name);
                    }
                }
                // Supplies the opening grade prefix and the final closing bracket for the groups
                // built above, taken from the first class's grade name.
                holder.classText.setText(teacherData.class_info.get(0).grade__name.charAt(0) + "("
                        + classBuilder.toString() + ")");
                holder.monthView.setText(getString(R.string.all_publish_home) + "："
                        + String.valueOf(Math.round(teacherData.count_task)));
                holder.midView.setText(getString(R.string.weike_homework_count) + "："
                        + String.valueOf(Math.round(teacherData.count_lesson)));

                // A rate of -1 means no value and shows "--". Otherwise the fraction is scaled to
                // percent, passed through StatisticsPrefs.formatRate, parsed back to a double and
                // rounded to a whole percent.
                holder.checkView.setText(getString(R.string.check_rate) + "："
                        + (teacherData.rate_check == -1 ? "--" :
                        String.valueOf(Math.round(Double.parseDouble(StatisticsPrefs.formatRate(teacherData.rate_check
                                * 100))))
                                + "%"));

                // Example: rate_reviseret 0.856 becomes Math.round(85.6) = 86 and is shown as
                // "86%".
                holder.allView.setText(getString(R.string.correct1_rate) + "："
                        + (teacherData.rate_reviseret == -1 ? "--" :
                        String.valueOf(Math.round(teacherData.rate_reviseret * 100)) + "%"));

                // This score is scaled by 100 and rounded like the rates, but it is shown without
                // a percent sign.
                holder.endView.setText(getString(R.string.day_score) + "："
                        + (teacherData.rate_correct == -1 ? "--" :
                        String.valueOf(Math.round(teacherData.rate_correct * 100))));

                // The highlighted figure matches statisticsInput.order_by as set by
                // onCheckedChanged. rate_submit appears only here, and an unknown key leaves
                // whatever text the recycled row last held.
                if ("count_task".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(String.valueOf(teacherData.count_task));
                } else if ("count_lesson".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(String.valueOf(teacherData.count_lesson));
                } else if ("rate_correct".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(teacherData.rate_correct == -1 ? "--"
                            : String.valueOf(Math.round(teacherData.rate_correct * 100)));
                } else if ("rate_check".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(teacherData.rate_check == -1 ? "--"
                            : String.valueOf(Math.round(Double.
                            parseDouble(StatisticsPrefs.formatRate(teacherData.rate_check * 100)))) + "%");
                } else if ("rate_reviseret".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(teacherData.rate_reviseret == -1 ? "--"
                            : String.valueOf(Math.round(teacherData.rate_reviseret * 100)) + "%");
                } else if ("rate_submit".equals(statisticsInput.order_by)) {
                    holder.homeworkCount.setText(teacherData.rate_submit == -1 ? "--"
                            : String.valueOf(Math.round(teacherData.rate_submit * 100)) + "%");
                }

                // The listener is set again on every bind, so on a recycled row it always acts on
                // that row's current holder. Each click toggles the details area and turns the
                // arrow to match.
                holder.publishLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View v) {
                        if (holder.contentLayout.getVisibility() == View.GONE) {
                            holder.contentLayout.setVisibility(View.VISIBLE);
                            holder.pullIcon.setRotation(180f);
                        } else {
                            holder.contentLayout.setVisibility(View.GONE);
                            holder.pullIcon.setRotation(0);
                        }
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView teacherName;
            private TextView classText;
            private TextView homeworkCount;
            private ImageView pullIcon;
            private LinearLayout publishLayout;
            private LinearLayout contentLayout;

            private TextView monthView;
            private TextView midView;
            private TextView endView;
            private TextView allView;
            private TextView checkView;

            public ViewHolder(View convertView) {
                teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
                classText = (TextView) convertView.findViewById(R.id.tv_belong_class);
                homeworkCount = (TextView) convertView.findViewById(R.id.tv_homework);
                pullIcon = (ImageView) convertView.findViewById(R.id.iv_teacher_pull);
                publishLayout = (LinearLayout) convertView.findViewById(R.id.ll_publish_number);
                contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                monthView = (TextView) convertView.findViewById(R.id.tv_month);
                midView = (TextView) convertView.findViewById(R.id.tv_mid);
                endView = (TextView) convertView.findViewById(R.id.tv_end);
                allView = (TextView) convertView.findViewById(R.id.tv_all);
                checkView = (TextView) convertView.findViewById(R.id.tv_check);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher;
    }

    /**
     * bindViews must come first because initList uses listView and dayTitle. initList ends by
     * requesting the first page.
     */
    @Override
    protected void initListeners() {
        bindViews();
        initList();
    }

    @Override
    protected void initViews() {
        setStatusBarHeight(StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setStatusBarLightMode(this);
        // Tapping the title area opens the subject chooser.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectPopup();
            }
        });

        (findViewById(R.id.tv_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view only closes the activity; it does not reload anything.
                finish();
            }
        });

    }

    /**
     * Looks up the header, sort buttons and list, and routes every sort button to
     * onCheckedChanged. The last step reads subject, so it relies on initParams having run.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.statistic_title_content);
        pullIcon = (ImageView) findViewById(R.id.iv_pull);
        publishRadio = (RadioButton) findViewById(R.id.rb_publish);
        weikeRadio = (RadioButton) findViewById(R.id.rb_weike);
        scoreRadio = (RadioButton) findViewById(R.id.rb_score);
        checkRadio = (RadioButton) findViewById(R.id.rb_check);
        correctRadio = (RadioButton) findViewById(R.id.rb_correct);
        submitRadio = (RadioButton) findViewById(R.id.rb_submit);

        gradePullIcon = (ImageView) findViewById(R.id.iv_pull_grade);
        gradeText = (TextView) findViewById(R.id.tv_grade_choose);

        listView = (PullToRefreshListView) findViewById(R.id.lv_teacher);

        dayTitle = (TextView) findViewById(R.id.tv_day_title);
        publishRadio.setOnCheckedChangeListener(this);
        weikeRadio.setOnCheckedChangeListener(this);
        scoreRadio.setOnCheckedChangeListener(this);
        checkRadio.setOnCheckedChangeListener(this);
        correctRadio.setOnCheckedChangeListener(this);
        submitRadio.setOnCheckedChangeListener(this);

        titleView.setText(subject.name);
    }

    private void initList() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (listView.getRefreshableViewWrapper()
                .getLayoutParams());
        // The wrapper around the list gets a fixed height taken from StatisticsPrefs.screenHeight
        // through dpToPx, replacing whatever the layout declared.
        params.height = StatisticsPrefs.dpToPx(this, StatisticsPrefs.screenHeight);
        listView.getRefreshableViewWrapper().setLayoutParams(params);
        // Mode BOTH turns on both pull gestures: pulling down calls onPullDownToRefresh and
        // pulling up calls onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new TeacherListAdapter(teacherList);
        listView.setAdapter(adapter);

        findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePopup();
            }
        });

        dayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sort direction between 1 and 0, for example 1 → 0 on the first tap
                // because initParams starts it at 1. It then reloads from page 1 so the old pages
                // are not mixed with the new order.
                statisticsInput.reverse = statisticsInput.reverse == 1 ? 0 : 1;
                page = 1;
                statisticsInput.page = page;
                loadData();
            }
        });

        // First request, sent with the defaults from initParams (sort by count_task, reverse 1,
        // page 1).
        loadData();
    }

    /**
     * Opens a full-screen drop-down listing the other subjects, just below the title bar. Choosing
     * one makes it the current subject and reloads from page 1.
     */
    private void showSubjectPopup() {
        // The arrow is flipped on opening and flipped back in the dismiss listener, so it points
        // down again whenever the popup closes, however that happens.
        if (pullIcon.getRotation() == 180) {
            pullIcon.setRotation(0);
        } else {
            pullIcon.setRotation(180);
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        final ListView gradeList = (ListView) view.findViewById(R.id.lv_subject_content);
        gradeList.setAdapter(new SubjectAdapter(subjectList, this));
        final SubjectPopupWindow window = new SubjectPopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);

        // The popup root consumes every touch. A release above, below or to the left of the list's
        // bounds closes the popup, which serves as tap-outside-to-close.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = v.findViewById(R.id.lv_subject_content).getTop();
                int bottom = v.findViewById(R.id.lv_subject_content).getBottom();
                int left = v.findViewById(R.id.lv_subject_content).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        window.dismiss();
                    }
                }
                return true;
            }
        });

        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swaps the current subject back into the choices: the old subject is appended at
                // the end, so the tapped position still points at the same item. Example: current
                // A with list [B, C], tap index 1: the list becomes [B, C, A], C is taken, and the
                // list ends as [B, A].
                subjectList.add(subject);
                subject = subjectList.get(position);
                subjectList.remove(subject);
                titleView.setText(subject.name);
                page = 1;
                statisticsInput.page = page;
                statisticsInput.subject_id = subject.id;
                loadData();
                window.dismiss();
            }
        });

        // Restores the arrow turned when the popup opened.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pullIcon.getRotation() == 180) {
                    pullIcon.setRotation(0);
                } else {
                    pullIcon.setRotation(180);
                }
            }
        });

        window.setAnimationStyle(R.style.teacher_popwindow_animation);
        window.showAsDropDown(findViewById(R.id.statistic_title_layout));
    }

    /**
     * Same popup pattern as the subject chooser, but it lists all grades, including "all grades",
     * with the current one marked, and it anchors below the divider line.
     */
    private void showGradePopup() {
        if (gradePullIcon.getRotation() == 180) {
            gradePullIcon.setRotation(0);
        } else {
            gradePullIcon.setRotation(180);
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        final ListView gradeListView = (ListView) view.findViewById(R.id.lv_subject_content);
        GradeAdapter adapter2 = new GradeAdapter(gradeList, getApplicationContext());
        // The adapter only highlights the selection; the grade field stays the source of truth,
        // and the selection is updated again on click.
        adapter2.setSelectedGrade(grade);
        gradeListView.setAdapter(adapter2);
        final SubjectPopupWindow window = new SubjectPopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);

        final GradeAdapter finalAdapter = adapter2;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = v.findViewById(R.id.lv_subject_content).getTop();
                int bottom = v.findViewById(R.id.lv_subject_content).getBottom();
                int left = v.findViewById(R.id.lv_subject_content).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        window.dismiss();
                    }
                }
                return true;
            }
        });

        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected grade's id goes to the request, where 0 means the "all grades"
                // item, and the list reloads from page 1.
                grade = gradeList.get(position);
                gradeText.setText(gradeList.get(position).name);
                finalAdapter.setSelectedGrade(gradeList.get(position));
                page = 1;
                statisticsInput.page = page;
                statisticsInput.grade_id = grade.id;
                loadData();
                window.dismiss();
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (gradePullIcon.getRotation() == 180) {
                    gradePullIcon.setRotation(0);
                } else {
                    gradePullIcon.setRotation(180);
                }
            }
        });

        window.setAnimationStyle(R.style.teacher_popwindow_animation);
        window.showAsDropDown(findViewById(R.id.view_line));
    }

    @Override
    protected void initParams() {
        // Called before the views are wired. It reads the stored school and fills the subject and
        // grade choices and the default request input.
        SchoolInfo school = StatisticsPrefs.getSchool();
        subjectList = new ArrayList<>();
        gradeList = new ArrayList<>();
        teacherList = new ArrayList<>();

        // The first subject the school lists becomes the initial selection and is removed from the
        // choices; this expects at least one subject.
        subjectList.addAll(school.subject_info);
        subject = subjectList.get(0);
        subjectList.remove(subject);

        // The "all grades" entry has id 0 and is listed first. It is the default grade only when
        // no grade is set yet.
        SchoolInfo.GradeItem gradeAll = new SchoolInfo.GradeItem();
        gradeAll.id = 0L;
        gradeAll.name = getString(R.string.all_grade_s);
        gradeList.add(gradeAll);

        if (grade == null) {
            grade = gradeAll;
        }
        gradeList.addAll(school.grade_info);

        statisticsInput = new ClassStatisticsInput();
        statisticsInput.action = "get_teacher_stats";
        statisticsInput.school_id = StatisticsPrefs.getSchoolId();
        // The default sort matches the count_task figure shown in rows and is in descending state
        // 1, which the header toggle flips.
        statisticsInput.order_by = "count_task";
        statisticsInput.reverse = 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this callback. Only the newly checked button changes the
        // sort and reloads, so each switch loads once.
        if (buttonView.isChecked()) {
            switch (buttonView.getId()) {
                case R.id.rb_publish:
                    statisticsInput.order_by = "count_task";
                    dayTitle.setText(getString(R.string.publish_homework));
                    break;
                case R.id.rb_weike:
                    statisticsInput.order_by = "count_lesson";
                    dayTitle.setText(getString(R.string.publish_weike));
                    break;
                case R.id.rb_score:
                    statisticsInput.order_by = "rate_correct";
                    dayTitle.setText(getString(R.string.day_score));
                    break;
                case R.id.rb_check:
                    statisticsInput.order_by = "rate_check";
                    dayTitle.setText(getString(R.string.check_rate));
                    break;
                case R.id.rb_correct:
                    statisticsInput.order_by = "rate_reviseret";
                    dayTitle.setText(getString(R.string.correct1_rate));
                    break;
                case R.id.rb_submit:
                    statisticsInput.order_by = "rate_submit";
                    dayTitle.setText(getString(R.string.submit_rate));
                    break;

            }
            // Any sort change restarts at page 1, so pages from different orders are never
            // appended together.
            page = 1;
            statisticsInput.page = page;
            loadData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        statisticsInput.page = page;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Once the last known page is loaded, no request is sent: a message is shown, and the
        // refresh indicator is ended 500 ms later instead of inside this callback.
        if (page >= totalPage) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
            ToastUtils.showToast(TeacherActivity.this, getString(R.string.load_over));
        } else {
            // Advances to the next page before the request; if the request fails, onError or
            // handleTeacherInfo steps it back.
            page += 1;
            statisticsInput.page = page;
            loadData();
        }
    }
    /**
     * Sends the current statisticsInput and applies only the reply to the newest call. Each call
     * both raises requestSerial and keeps its own copy, which lets the callbacks detect being
     * superseded.
     */
    private void loadData() {
        // The subject id is copied on every load, so the subject field decides the request even if
        // statisticsInput.subject_id was changed elsewhere.
        statisticsInput.subject_id = subject.id;
        final int serial = ++requestSerial;
        // The network call runs on the IO scheduler and its callbacks on the main thread, so they
        // can touch views. The subscription ends when the activity is destroyed, so no callback
        // runs after that.
        ApiClient.getApiService().getTeacherStatistics(statisticsInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TeacherInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<TeacherInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A reply to an older request is dropped entirely, and its page rollback
                        // is skipped too, because a newer request now owns page.
                        if (serial != requestSerial) {
                            return;
                        }
                        // Undoes the page advance from a failed load-more. Example: a failed
                        // request for page 3 sets page back to 2, so the next pull-up asks for 3
                        // again.
                        if (page > 1) {
                            page--;
                            statisticsInput.page = page;
                        }
                        listView.onRefreshComplete();
                        // A toast is shown only when the error carries a message; the indicator is
                        // stopped either way.
                        if (e.getMessage() != null) {
                            ToastUtils.showToast(getApplicationContext(), e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(TeacherInfo teacherInfo) {
                        // Same staleness check as onError. Example: a sort change while page 2 is
                        // loading makes serial 5 stale against requestSerial 6, so the page-2 rows
                        // are not appended to the new order.
                        if (serial != requestSerial) {
                            return;
                        }
                        handleTeacherInfo(teacherInfo);
                    }
                });
    }

    /**
     * Applies a reply to the shared list: retcode 0 means success, and anything else is treated as
     * a server-side refusal carrying a message.
     */
    private void handleTeacherInfo(TeacherInfo teacherInfo) {
        if (teacherInfo.retcode == 0) {
            // Page 1 replaces the list and records totalPage; later pages only append, so
            // totalPage keeps its page-1 value.
            if (page == 1) {
                totalPage = teacherInfo.total_page;
                teacherList.clear();
            }
            teacherList.addAll(teacherInfo.data);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        } else {
            // For the "no data" message, it shows the message, empties the list and ends the
            // refresh indicator. Other non-zero retcodes show the message and end the indicator.
            if (getString(R.string.no_data_has).equals(teacherInfo.msg)) {
                ToastUtils.showToast(getApplicationContext(), teacherInfo.msg);
                teacherList.clear();
                teacherList.addAll(teacherList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                // As in onError, a failed load-more steps page back so that the same page is
                // requested again.
                if (page > 1) {
                    page--;
                    statisticsInput.page = page;
                }
                ToastUtils.showToast(getApplicationContext(), teacherInfo.msg);
                listView.onRefreshComplete();
            }
        }
    }

}
