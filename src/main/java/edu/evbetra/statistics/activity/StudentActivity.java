/*
 * Shows a paged, sortable ranking of students for one school, filtered by subject and grade, using
 * data from the statistics API. initParams builds one ClassStatisticsInput request from saved
 * school data. The radio buttons, rank header, grade and subject popups and pull-to-refresh
 * gestures each change that request, reset or advance the page, and call loadStudents.
 * loadStudents sends the request on an IO thread. On the main thread it replaces the shared
 * students list for page 1 or appends to it for later pages, then has StudentAdapter redraw. A
 * request serial drops superseded responses, and a failed later page rolls the page counter back.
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
import android.widget.RadioGroup;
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
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.model.ClassStatisticsInfo.DataItem;
import edu.evbetra.statistics.model.ClassStatisticsInput;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.model.SchoolInfo.GradeItem;
import edu.evbetra.statistics.model.SchoolInfo.SubjectItem;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {
    private TextView statistics_title_content;
    private LinearLayout ll_content;
    private TextView tv_grade_choose;
    private PullToRefreshListView lv_student;
    private ImageView iv_pull;
    private ImageView iv_pull_grade;
    private RadioGroup rg_all;
    private RadioButton rb_score;
    private RadioButton rb_test;
    private RadioButton rb_mid;
    private RadioButton rb_end;
    private RadioButton rb_all;
    private RadioButton rb_check;
    private RadioButton rb_correct;
    private RadioButton rb_submit;
    private TextView tv_day_title;
    private TextView tv_rank;
    private StudentAdapter studentAdapter;
    /**
     * The same list instance is handed to StudentAdapter, so changing it here and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<DataItem> students;
    /**
     * Index 0 is a synthetic "all grades" entry with id 0, added in initParams ahead of the
     * school's real grades.
     */
    private List<GradeItem> grades;
    /**
     * Holds every subject except currentSubject, so the subject popup offers only the other
     * subjects; showSubjectPopup swaps entries to keep this true.
     */
    private List<SubjectItem> subjects;
    private SubjectItem currentSubject;
    private GradeItem currentGrade;
    /**
     * The single request object, created in initParams; every handler changes its fields in place
     * before calling loadStudents.
     */
    private ClassStatisticsInput statsInput;
    /**
     * The 1-based page last requested; it is kept equal to statsInput.page and rolled back when a
     * later page fails to load.
     */
    private int page = 1;
    /**
     * Set only from a successful page-1 response, so it stays 0 until one arrives, and until then
     * onPullUpToRefresh treats any page as the last one.
     */
    private int totalPage;
    /**
     * Incremented for each request; a response is applied only if its captured value still
     * matches, so only the newest request's answer takes effect.
     */
    private int requestSerial;

    private void bindViews() {
        statistics_title_content = (TextView) this.findViewById(R.id.statistic_title_content);
        ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
        tv_grade_choose = (TextView) this.findViewById(R.id.tv_grade_choose);
        lv_student = (PullToRefreshListView) this.findViewById(R.id.lv_student);
        iv_pull = (ImageView) this.findViewById(R.id.iv_pull);
        iv_pull_grade = (ImageView) this.findViewById(R.id.iv_pull_grade);
        rg_all = (RadioGroup) this.findViewById(R.id.rg_all);
        rb_score = (RadioButton) this.findViewById(R.id.rb_score);
        rb_test = (RadioButton) this.findViewById(R.id.rb_test);
        rb_mid = (RadioButton) this.findViewById(R.id.rb_mid);
        rb_end = (RadioButton) this.findViewById(R.id.rb_end);
        rb_all = (RadioButton) this.findViewById(R.id.rb_all);
        rb_check = (RadioButton) this.findViewById(R.id.rb_check);
        rb_correct = (RadioButton) this.findViewById(R.id.rb_correct);
        rb_submit = (RadioButton) this.findViewById(R.id.rb_submit);
        tv_day_title = (TextView) this.findViewById(R.id.tv_day_title);
        tv_rank = (TextView) this.findViewById(R.id.tv_rank);
        // All eight sort buttons share onCheckedChanged, which picks the sort field from the
        // button id.
        rb_score.setOnCheckedChangeListener(this);
        rb_test.setOnCheckedChangeListener(this);
        rb_mid.setOnCheckedChangeListener(this);
        rb_end.setOnCheckedChangeListener(this);
        rb_all.setOnCheckedChangeListener(this);
        rb_check.setOnCheckedChangeListener(this);
        rb_correct.setOnCheckedChangeListener(this);
        rb_submit.setOnCheckedChangeListener(this);
        statistics_title_content.setText(currentSubject.name);
    }

    private void initList() {
        // Sets the refreshable list wrapper's height from StatisticsPrefs.screenHeight converted
        // by dpToPx, keeping the existing LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_student.getRefreshableViewWrapper().getLayoutParams();
        layoutParams.height = StatisticsPrefs.dpToPx(this, StatisticsPrefs.screenHeight);
        lv_student.getRefreshableViewWrapper().setLayoutParams(layoutParams);
        // BOTH enables pulling down, which reloads page 1, and pulling up, which loads the next
        // page, through the OnRefreshListener2 callbacks below.
        lv_student.setMode(PullToRefreshBase.Mode.BOTH);
        lv_student.setOnRefreshListener(this);
        studentAdapter = new StudentAdapter(students);
        lv_student.setAdapter(studentAdapter);
        findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePopup();
            }
        });
        tv_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips reverse between 1 and 0 to invert the ranking order; initParams starts it
                // at 1. The page goes back to 1 because the new order invalidates the pages
                // already loaded.
                statsInput.reverse = statsInput.reverse == 1 ? 0 : 1;
                page = 1;
                statsInput.page = page;
                loadStudents();
            }
        });
        // The first load happens here, once the adapter is attached, so its response has a list to
        // fill.
        loadStudents();
    }

    private void loadStudents() {
        // The subject is copied into the request on every load, so callers only need to change
        // currentSubject.
        statsInput.subject_id = currentSubject.id;
        // Example: tapping the rank header twice sends serials 1 and 2; if the response for 1
        // arrives after 2 was sent, both callbacks return early and discard it.
        final int serial = ++requestSerial;
        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // may touch views. bindUntilEvent(DESTROY) unsubscribes when the activity is destroyed, so
        // no callback runs afterwards.
        ApiClient.getApiService().getClassStatistics(statsInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ClassStatisticsInfo>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Subscriber<ClassStatisticsInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (serial != requestSerial) {
                    return;
                }
                // Undoes the page++ from onPullUpToRefresh. For example, if page 3 fails, page
                // returns to 2, and the next pull-up asks for page 3 again.
                if (page > 1) {
                    page--;
                    statsInput.page = page;
                }
                // Ends the pull gesture's spinner even though nothing was loaded.
                lv_student.onRefreshComplete();
            }

            @Override
            public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                if (serial != requestSerial) {
                    return;
                }
                // A retcode of 0 means the data is usable; any other value is handled in the else
                // branch.
                if (classStatisticsInfo.retcode == 0) {
                    // Page 1 replaces the list and refreshes totalPage. Later pages only append,
                    // keeping the earlier rows above them.
                    if (page == 1) {
                        totalPage = classStatisticsInfo.total_page;
                        students.clear();
                    }
                    students.addAll(classStatisticsInfo.data);
                    studentAdapter.notifyDataSetChanged();
                    lv_student.onRefreshComplete();
                } else {
                    // A message equal to the no_data_has string is shown to the user and empties
                    // the list. Any other failure on a later page rolls the page counter back, as
                    // in onError.
                    if (getString(R.string.no_data_has).equals(classStatisticsInfo.msg)) {
                        ToastUtils.showToast(getApplicationContext(), classStatisticsInfo.msg);
                        students.clear();
                        students.addAll(students);
                        studentAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                        statsInput.page = page;
                    }
                    lv_student.onRefreshComplete();
                }
            }
        });
    }

    private void showGradePopup() {
        // Flips the arrow icon between 0 and 180 degrees when the popup opens; the dismiss
        // listener flips it again when it closes.
        if (iv_pull_grade.getRotation() == 180) {
            iv_pull_grade.setRotation(0);
        } else {
            iv_pull_grade.setRotation(180);
        }
        // The grade popup reuses the pop_subject layout, with GradeAdapter highlighting the
        // current grade.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        ListView ll_all_student = (ListView) view.findViewById(R.id.lv_subject_content);
        GradeAdapter adapter = new GradeAdapter(grades, getApplicationContext());
        adapter.setSelectedGrade(currentGrade);
        ll_all_student.setAdapter(adapter);
        // The -1 width and height are MATCH_PARENT, so the popup's root covers the screen below
        // the anchor and can catch taps outside the list.
        final SubjectPopupWindow popup = new SubjectPopupWindow(view, -1, -1);
        popup.setFocusable(true);
        // Every touch on the full-screen root is consumed. A finger lifted above, below or to the
        // left of the list's bounds dismisses the popup.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.lv_subject_content);
                int top = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP && (y < top || y > bottom || x < left)) {
                    popup.dismiss();
                }
                return true;
            }
        });

        ll_all_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected grade's id goes into the request and the list restarts at page 1.
                // Index 0 sends grade id 0, the "all grades" entry.
                currentGrade = grades.get(position);
                tv_grade_choose.setText(grades.get(position).name);
                adapter.setSelectedGrade(grades.get(position));
                page = 1;
                statsInput.page = page;
                statsInput.grade_id = currentGrade.id;
                popup.dismiss();
                loadStudents();
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (iv_pull_grade.getRotation() == 180) {
                    iv_pull_grade.setRotation(0);
                } else {
                    iv_pull_grade.setRotation(180);
                }
            }
        });
        popup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Anchored under view_line, so the popup opens below that divider.
        popup.showAsDropDown(findViewById(R.id.view_line));
    }

    private void showSubjectPopup() {
        if (iv_pull.getRotation() == 180) {
            iv_pull.setRotation(0);
        } else {
            iv_pull.setRotation(180);
        }
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_subject, null);
        ListView ll_all_student = (ListView) view.findViewById(R.id.lv_subject_content);
        // Lists only the subjects other than currentSubject, as kept by initParams and the swap
        // below.
        ll_all_student.setAdapter(new SubjectAdapter(subjects, this));
        final SubjectPopupWindow popup = new SubjectPopupWindow(view, -1, -1);
        popup.setFocusable(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.lv_subject_content);
                int top = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP && (y < top || y > bottom || x < left)) {
                    popup.dismiss();
                }
                return true;
            }
        });

        ll_all_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swaps the chosen subject with the current one. Adding the old subject at the end
                // leaves earlier positions unchanged, so position still points at the tapped row.
                // Example: current A, list [B, C]; tapping C (position 1) makes the list [B, C,
                // A], sets current to C, then leaves [B, A].
                subjects.add(currentSubject);
                currentSubject = subjects.get(position);
                subjects.remove(currentSubject);
                statistics_title_content.setText(currentSubject.name);
                page = 1;
                statsInput.page = page;
                statsInput.subject_id = currentSubject.id;
                loadStudents();
                popup.dismiss();
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (iv_pull.getRotation() == 180) {
                    iv_pull.setRotation(0);
                } else {
                    iv_pull.setRotation(180);
                }
            }
        });
        popup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Anchored under the title bar, where ll_content (the title area) opens this popup.
        popup.showAsDropDown(findViewById(R.id.statistic_title_layout));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student;
    }

    /**
     * This reads currentSubject, statsInput and students, so initParams must already have run.
     * bindViews has to come before initList because initList uses tv_rank and lv_student.
     */
    @Override
    protected void initListeners() {
        bindViews();
        initList();
    }

    @Override
    protected void initViews() {
        // Sets the status bar height from StatusBarUtils and switches the status bar to light
        // mode.
        setStatusBarHeight(StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setStatusBarLightMode(this);
        // Tapping the title area opens the subject popup.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectPopup();
            }
        });
        findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tv_refresh view closes this screen instead of reloading it.
                StudentActivity.this.finish();
            }
        });
    }

    @Override
    protected void initParams() {
        // The saved school must list at least one subject, because get(0) throws
        // IndexOutOfBoundsException on an empty list. That first subject becomes current and is
        // removed from the popup's list.
        SchoolInfo schoolInfo = StatisticsPrefs.getSchool();
        subjects = new ArrayList<>();
        subjects.addAll(schoolInfo.subject_info);
        currentSubject = subjects.get(0);
        subjects.remove(currentSubject);
        students = new ArrayList<>();
        grades = new ArrayList<>();
        GradeItem gradeItem = new SchoolInfo.GradeItem();
        gradeItem.id = 0L;
        gradeItem.name = getString(R.string.all_grade_s);
        grades.add(gradeItem);
        // Keeps a grade chosen earlier if one is already set; otherwise "all grades" is selected.
        if (currentGrade == null) {
            currentGrade = gradeItem;
        }
        grades.addAll(schoolInfo.grade_info);
        statsInput = new ClassStatisticsInput();
        statsInput.action = "get_students_stats";
        // The default sort, rate_correct, matches the rb_score branch of onCheckedChanged and the
        // first case in getView.
        statsInput.order_by = "rate_correct";
        statsInput.school_id = StatisticsPrefs.getSchoolId();
        statsInput.page = page;
        statsInput.reverse = 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching buttons in the RadioGroup fires this callback for the button being unchecked
        // and for the one being checked. The check guard makes only the newly checked button
        // reload, once per switch.
        if (buttonView.isChecked()) {
            int id = buttonView.getId();
            if (id == R.id.rb_score) {
                statsInput.order_by = "rate_correct";
                tv_day_title.setText(getString(R.string.day_score));
            } else if (id == R.id.rb_test) {
                statsInput.order_by = "score_month";
                tv_day_title.setText(getString(R.string.month_test) + getString(R.string.every_student_test));
            } else if (id == R.id.rb_mid) {
                statsInput.order_by = "score_middle";
                tv_day_title.setText(getString(R.string.mid_term) + getString(R.string.every_student_test));
            } else if (id == R.id.rb_end) {
                statsInput.order_by = "score_end";
                tv_day_title.setText(getString(R.string.end_term) + getString(R.string.every_student_test));
            } else if (id == R.id.rb_all) {
                statsInput.order_by = "score_avg";
                tv_day_title.setText(getString(R.string.all_score));
            } else if (id == R.id.rb_check) {
                statsInput.order_by = "rate_check";
                tv_day_title.setText(getString(R.string.check_rate));
            } else if (id == R.id.rb_correct) {
                statsInput.order_by = "rate_reviseret";
                tv_day_title.setText(getString(R.string.correct1_rate));
            } else if (id == R.id.rb_submit) {
                statsInput.order_by = "rate_submit";
                tv_day_title.setText(getString(R.string.submit_rate));
            }
            // A new sort field invalidates the loaded pages, so loading restarts at page 1.
            // getView reads order_by to choose which value fills the main score column.
            page = 1;
            statsInput.page = page;
            loadStudents();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down always reloads from page 1, which also refreshes totalPage.
        page = 1;
        statsInput.page = page;
        loadStudents();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (page >= totalPage) {
            // 已是最后一页
            lv_student.postDelayed(new Runnable() {
                public void run() {
                    lv_student.onRefreshComplete();
                }
            }, 500);
            ToastUtils.showToast(this,getString(R.string.load_over));
        } else {
            // Advances the page before the request; onError or a failed response moves it back.
            page++;
            statsInput.page = page;
            loadStudents();
        }
    }

    private class StudentAdapter extends BaseAdapter {
        private List<DataItem> students;

        public StudentAdapter(List<DataItem> students) {
            this.students = students;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list; the activity always passes a non-null one.
            return students == null ? 0 : students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, so ids are not stable when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentViewHolder holder;
            // Rows are recycled: a new view is inflated and tagged with its holder only when there
            // is none to reuse, otherwise the cached holder is read from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_student, null);
                holder = new StudentViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StudentViewHolder) convertView.getTag();
            }
            DataItem student = students.get(position);
            if (student != null) {
                holder.studentNameText.setText(student.student_info.realname);
                // Shows the first character of the grade name followed by the class name in
                // parentheses, for example grade "Seven" and class "2" give "S(2)".
                holder.classText.setText(student.class_info.grade__name.charAt(0) + "(" + student.class_info.name + ")");
                holder.rankingText.setText(String.valueOf(student.rank));
                // The month, mid-term and end-term lines show "--" when the matching count is 0.
                // Otherwise they show the formatted score followed by the month_count_every string
                // filled with the count.
                holder.monthText.setText(getString(R.string.month_test) + "：" + (student.count_month == 0 ? "--" : StatisticsPrefs.formatRate(student.score_month) + getString(R.string.month_count_every, student.count_month)));
                holder.midText.setText(getString(R.string.mid_term) + "：" + (student.count_middle == 0 ? "--" : StatisticsPrefs.formatRate(student.score_middle) + getString(R.string.month_count_every, student.count_middle)));
                holder.endText.setText(getString(R.string.end_term) + "：" + (student.count_end == 0 ? "--" : StatisticsPrefs.formatRate(student.score_end) + getString(R.string.month_count_every, student.count_end)));
                // A value of -1 is shown as "--". Rates are stored as fractions and shown as
                // rounded percentages, for example 0.856 becomes 86%.
                holder.allText.setText(getString(R.string.all_score) + "：" + (student.score_avg == -1 ? "--" : String.valueOf(StatisticsPrefs.formatRate(student.score_avg))));
                holder.correctText.setText(getString(R.string.correct1_rate) + "：" + (student.rate_reviseret == -1 ? "--" : String.valueOf(Math.round(student.rate_reviseret * 100)) + "%"));
                holder.submitText.setText(getString(R.string.submit_rate) + "：" + (student.rate_submit == -1 ? "--" : String.valueOf(Math.round(student.rate_submit * 100)) + "%"));
                // The main score column follows the current sort field, so the value the list is
                // ranked by is the one shown prominently. Only rate_correct is shown as a bare
                // number without "%".
                if ("rate_correct".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.rate_correct == -1 ? "--" : String.valueOf(Math.round(student.rate_correct * 100)));
                } else if ("score_month".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.count_month == 0 ? "--" : StatisticsPrefs.formatRate(student.score_month) + getString(R.string.month_count_every, student.count_month));
                } else if ("score_middle".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.count_middle == 0 ? "--" : StatisticsPrefs.formatRate(student.score_middle) + getString(R.string.month_count_every, student.count_middle));
                } else if ("score_end".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.count_end == 0 ? "--" : StatisticsPrefs.formatRate(student.score_end) + getString(R.string.month_count_every, student.count_end));
                } else if ("score_avg".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.score_avg == -1 ? "--" : String.valueOf(StatisticsPrefs.formatRate(student.score_avg)));
                } else if ("rate_submit".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.rate_submit == -1 ? "--" : String.valueOf(Math.round(student.rate_submit * 100)) + "%");
                } else if ("rate_reviseret".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.rate_reviseret == -1 ? "--" : String.valueOf(Math.round(student.rate_reviseret * 100)) + "%");
                } else if ("rate_check".equals(statsInput.order_by)) {
                    holder.dayScoreText.setText(student.rate_check == -1 ? "--" : String.valueOf(Math.round(student.rate_check * 100)) + "%");
                }
                // The listener is set again on every bind because the row view may be recycled.
                // Tapping the rank area shows or hides the detail lines and turns the arrow icon
                // to match.
                holder.rankLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.detailLayout.getVisibility() == View.GONE) {
                            holder.detailLayout.setVisibility(View.VISIBLE);
                            holder.expandIcon.setRotation(180);
                        } else {
                            holder.detailLayout.setVisibility(View.GONE);
                            holder.expandIcon.setRotation(0);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row, so getView avoids repeated
         * findViewById calls.
         */
        private class StudentViewHolder {
            private TextView studentNameText;
            private TextView classText;
            private TextView dayScoreText;
            private TextView rankingText;
            private LinearLayout detailLayout;
            private LinearLayout rankLayout;
            private ImageView expandIcon;
            private TextView monthText;
            private TextView midText;
            private TextView endText;
            private TextView allText;
            private TextView correctText;
            private TextView submitText;

            public StudentViewHolder(View convertView) {
                this.studentNameText = (TextView) convertView.findViewById(R.id.tv_student_name);
                this.classText = (TextView) convertView.findViewById(R.id.tv_belong_class);
                this.dayScoreText = (TextView) convertView.findViewById(R.id.tv_day_score);
                this.rankingText = (TextView) convertView.findViewById(R.id.tv_ranking);
                // In the row layout, ll_content is the collapsible detail block, not the
                // activity's title area with the same id.
                this.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                this.rankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank);
                this.expandIcon = (ImageView) convertView.findViewById(R.id.iv_student_pull);
                this.monthText = (TextView) convertView.findViewById(R.id.tv_month);
                this.midText = (TextView) convertView.findViewById(R.id.tv_mid);
                this.endText = (TextView) convertView.findViewById(R.id.tv_end);
                this.allText = (TextView) convertView.findViewById(R.id.tv_all);
                this.correctText = (TextView) convertView.findViewById(R.id.tv_correct);
                this.submitText = (TextView) convertView.findViewById(R.id.tv_submit);
            }
        }
    }
}
