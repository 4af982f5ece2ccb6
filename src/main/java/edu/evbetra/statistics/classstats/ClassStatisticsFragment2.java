/*
 * Shows a pull-to-refresh, paged list of per-class statistics for one subject. A radio group picks
 * the statistic, a popup picks the grade, and tapping the title flips the sort direction. Every
 * control writes into the single shared ClassStatisticsInput object, resets page to 1 and calls
 * loadStatistics. loadStatistics cancels any earlier request, fetches on an IO thread and merges
 * the result into dataItems on the main thread. ClassAdapter formats each row for the current
 * sub_action and opens ClassDetailActivity on tap. setSubject must run before any load, because
 * loadStatistics reads subject.id.
 */
package edu.evbetra.statistics.classstats;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.statistics.R;
import edu.evbetra.statistics.activity.ClassDetailActivity;
import edu.evbetra.statistics.adapter.GradeAdapter;
import edu.evbetra.statistics.api.ApiClient;
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.model.ClassStatisticsInput;
import edu.evbetra.statistics.model.SchoolInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;
import edu.evbetra.statistics.view.SubjectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 班级统计数据界面
 */
public class ClassStatisticsFragment2 extends BaseLazyFragment implements CompoundButton.OnCheckedChangeListener,
    PullToRefreshBase.OnRefreshListener2 {
    private RadioGroup filterGroup;
    private RadioButton scoreRadio;
    private RadioButton testRadio;
    private RadioButton midRadio;
    private RadioButton endRadio;
    private RadioButton allRadio;
    private RadioButton correctRadio;
    private RadioButton submitRadio;
    private TextView gradeChoose;
    private PullToRefreshListView listView;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled in place,
     * never replaced.
     */
    private List<ClassStatisticsInfo.DataItem> dataItems;
    private ClassAdapter adapter;
    private List<SchoolInfo.GradeItem> gradeItems;
    private SchoolInfo.SubjectItem subject;
    private SchoolInfo schoolInfo;
    /**
     * Stays null until the grade popup is first opened, which then defaults it to the synthetic
     * all-grade item with id 0.
     */
    private SchoolInfo.GradeItem grade;
    private ClassStatisticsInput input;
    /**
     * One-based page of the last request; it is advanced before a pull-up request and stepped back
     * if that request fails.
     */
    private int page = 1;
    private ImageView pullIcon;
    private TextView titleView;
    /**
     * Set only when page 1 loads successfully; it stays 0 before that, so pull-up does nothing
     * until a first page has arrived.
     */
    private int totalPages;
    /**
     * The latest request, kept so that it can be cancelled when a newer request starts or when the
     * fragment is destroyed.
     */
    private Subscription subscription;

    private void bindViews() {
        filterGroup = (RadioGroup) rootView.findViewById(R.id.rg_all);
        scoreRadio = (RadioButton) rootView.findViewById(R.id.rb_score);
        testRadio = (RadioButton) rootView.findViewById(R.id.rb_test);
        midRadio = (RadioButton) rootView.findViewById(R.id.rb_mid);
        endRadio = (RadioButton) rootView.findViewById(R.id.rb_end);
        allRadio = (RadioButton) rootView.findViewById(R.id.rb_all);
        correctRadio = (RadioButton) rootView.findViewById(R.id.rb_correct);
        submitRadio = (RadioButton) rootView.findViewById(R.id.rb_submit);
        gradeChoose = (TextView) rootView.findViewById(R.id.tv_grade_choose);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_class);
        pullIcon = (ImageView) rootView.findViewById(R.id.iv_pull);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        // Gives the refreshable wrapper a fixed height converted from the stored screen height in
        // dp; the cast requires the wrapper's layout params to be LinearLayout ones.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getRefreshableViewWrapper().getLayoutParams();
        lp.height = StatisticsPrefs.dpToPx(getActivity(), StatisticsPrefs.screenHeight);
        listView.getRefreshableViewWrapper().setLayoutParams(lp);

        // BOTH enables pulling in both directions, which the library routes to onPullDownToRefresh
        // and onPullUpToRefresh below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // All seven radios share one listener; onCheckedChanged tells them apart by view id.
        scoreRadio.setOnCheckedChangeListener(this);
        testRadio.setOnCheckedChangeListener(this);
        midRadio.setOnCheckedChangeListener(this);
        endRadio.setOnCheckedChangeListener(this);
        allRadio.setOnCheckedChangeListener(this);
        correctRadio.setOnCheckedChangeListener(this);
        submitRadio.setOnCheckedChangeListener(this);
    }

    /**
     * The adapter is built over dataItems and the listeners write into input, so both must already
     * have been created by initData.
     */
    private void setupListView() {
        adapter = new ClassAdapter(dataItems);
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePopup();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles reverse between 1 and 0 (initData starts it at 1) and reloads from page
                // 1, because pages loaded in the old order no longer fit.
                input.reverse = input.reverse == 1 ? 0 : 1;
                page = 1;
                input.page = page;
                loadStatistics();
            }
        });
    }

    private void showGradePopup() {
        // The grade list is rebuilt on every open: the synthetic "all grades" item with id 0 goes
        // first, then the school's grades, so position 0 is always "all".
        gradeItems.clear();
        schoolInfo = StatisticsPrefs.getSchool();
        SchoolInfo.GradeItem allGrade = new SchoolInfo.GradeItem();
        allGrade.id = 0;
        allGrade.name = getString(R.string.all_grade_s);
        gradeItems.add(allGrade);
        // On the first open nothing is selected yet, so the all-grade item becomes the selection
        // the adapter highlights.
        if (grade == null) {
            grade = allGrade;
        }
        gradeItems.addAll(schoolInfo.grade_info);
        // The arrow is flipped here on open and flipped again in onDismiss, so it returns to its
        // earlier angle when the popup closes.
        if (pullIcon.getRotation() == 180) {
            pullIcon.setRotation(0);
        } else {
            pullIcon.setRotation(180);
        }
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_subject, null);
        ListView lvSubject = (ListView) popupView.findViewById(R.id.lv_subject_content);
        GradeAdapter adapter = new GradeAdapter(gradeItems, getActivity());
        adapter.setSelectedGrade(grade);
        lvSubject.setAdapter(adapter);
        final SubjectPopupWindow popupWindow = new SubjectPopupWindow(popupView,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // The popup fills the screen, so on finger-up a touch above, below or left of the list
        // dismisses it; the right side is not checked. Returning true consumes every touch on the
        // backdrop.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.lv_subject_content);
                int height = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom || x < left) {
                        popupWindow.dismiss();
                    }
                }

                return true;
            }
        });

        lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes gradeItems directly because the adapter was built on that
                // same list; picking "all" sends grade_id 0.
                grade = gradeItems.get(position);
                gradeChoose.setText(gradeItems.get(position).name);
                input.grade_id = grade.id;
                page = 1;
                input.page = page;
                loadStatistics();
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pullIcon.getRotation() == 180) {
                    pullIcon.setRotation(0);
                } else {
                    pullIcon.setRotation(180);
                }
            }
        });
        // スペシャルな自作アニメーションスタイル
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAsDropDown(rootView.findViewById(R.id.view_line));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only sub_action, action and reverse get starting values here; school_id and subject_id
        // are filled in by loadStatistics on each request.
        dataItems = new ArrayList<ClassStatisticsInfo.DataItem>();
        gradeItems = new ArrayList<SchoolInfo.GradeItem>();
        input = new ClassStatisticsInput();
        input.action = "get_class_stats";
        input.sub_action = "rate_correct";
        input.reverse = 1;
    }

    /**
     * Refreshes the cached school info and loads with whatever filters and page are currently in
     * input.
     */
    public void setSubject(SchoolInfo.SubjectItem subject) {
        schoolInfo = StatisticsPrefs.getSchool();
        this.subject = subject;
        loadStatistics();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a late response from touching the list and adapter after the fragment
        // is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_statistics;
    }

    @Override
    public void setupViews() {
        bindViews();
        setupListView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When the selection moves, the radio group also fires this listener for the button being
        // unchecked; returning early keeps it to one load per selection.
        if (!buttonView.isChecked()) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.rb_score) {
            input.sub_action = "rate_correct";
            titleView.setText(getString(R.string.day_score));
        } else if (id == R.id.rb_test) {
            input.sub_action = "score_month";
            titleView.setText(getString(R.string.month_test) + getString(R.string.every_student_test));
        } else if (id == R.id.rb_mid) {
            input.sub_action = "score_middle";
            titleView.setText(getString(R.string.mid_term) + getString(R.string.every_student_test));
        } else if (id == R.id.rb_end) {
            input.sub_action = "score_end";
            titleView.setText(getString(R.string.end_term) + getString(R.string.every_student_test));
        } else if (id == R.id.rb_all) {
            input.sub_action = "score_avg";
            titleView.setText(getString(R.string.all_score));
        } else if (id == R.id.rb_correct) {
            input.sub_action = "rate_reviseret";
            titleView.setText(getString(R.string.correct1_rate));
        } else if (id == R.id.rb_submit) {
            input.sub_action = "rate_submit";
            titleView.setText(getString(R.string.submit_rate));
        }
        // Every filter change restarts at page 1, so onNext replaces the list instead of appending
        // to it.
        page = 1;
        input.page = page;
        loadStatistics();
    }

    private void loadStatistics() {
        // The school and subject ids are re-read on every request; subject must be non-null by
        // now.
        input.school_id = StatisticsPrefs.getSchoolId();
        input.subject_id = subject.id;
        // Only the newest request may update the list. Switching radios quickly, for example,
        // drops the first response so it cannot overwrite the second.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = ApiClient.getApiService().getClassStatistics(input.toMap()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ClassStatisticsInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Undoes the page++ from a pull-up. If page 3 fails, page goes back to 2 and the
                // next pull-up asks for 3 again. onRefreshComplete stops the spinner in every
                // case.
                if (page > 1) {
                    page--;
                    input.page = page;
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                if (classStatisticsInfo.retcode != 0) {
                    // A non-zero retcode clears the list only when msg equals the no-data string.
                    // Any other non-zero code leaves the list as it was.
                    if (ClassStatisticsFragment2.this.getString(R.string.no_data_has).equals(classStatisticsInfo.msg)) {
                        ToastUtils.showToast(ClassStatisticsFragment2.this.getContext(), classStatisticsInfo.msg);
                        dataItems.clear();
                        dataItems.addAll(dataItems);
                        adapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                        input.page = page;
                    }
                    listView.onRefreshComplete();
                } else {
                    // Page 1 replaces the list and records total_page, and later pages are
                    // appended. With total_page 4, pulling up adds pages 2, 3 and 4, and a further
                    // pull-up then shows the load_over toast.
                    if (page == 1) {
                        totalPages = classStatisticsInfo.total_page;
                        dataItems.clear();
                    }
                    dataItems.addAll(classStatisticsInfo.data);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        input.page = page;
        loadStatistics();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // No request is made past the last page. The spinner is stopped after a 500 ms delay, not
        // inside this callback. While totalPages is still 0, page 1 already counts as the last
        // page.
        if (page >= totalPages) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
            ToastUtils.showToast(getActivity(), getString(R.string.load_over));
        } else {
            page++;
            input.page = page;
            loadStatistics();
        }
    }

    /**
     * Shares the fragment's dataItems list by reference, so the fragment's notifyDataSetChanged
     * calls after changing that list are enough to refresh the rows.
     */
    private class ClassAdapter extends BaseAdapter {

        private List<ClassStatisticsInfo.DataItem> items;

        public ClassAdapter(List<ClassStatisticsInfo.DataItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views, keeping the looked-up child views in a ViewHolder stored as
         * the row's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_class, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ClassStatisticsInfo.DataItem item = items.get(position);
            // Null entries skip binding, so the row keeps whatever a recycled view last showed.
            if (item != null) {
                holder.nameView.setText(item.class_info.grade__name + item.class_info.name);

                // The value shown depends on the current input.sub_action, not on the sub_action
                // of the request that loaded the item. For rate_correct, 0.876 shows as 88 with no
                // percent sign, and -1 shows "--".
                if ("rate_correct".equals(input.sub_action)) {
                    holder.averageView.setText(item.rate_correct == -1 ? "--" : String.valueOf(Math.round(item.rate_correct * 100)));
                } else if ("score_month".equals(input.sub_action)) {
                    // The term statistics show "--" when their count is 0; otherwise they show the
                    // formatted score followed by the count string, which takes the count as its
                    // format argument.
                    holder.averageView.setText(item.count_month == 0 ? "--" : StatisticsPrefs.formatRate(item.score_month)
                        + getString(R.string.month_count_every, item.count_month));
                } else if ("score_middle".equals(input.sub_action)) {
                    holder.averageView.setText(item.count_middle == 0 ? "--" : StatisticsPrefs.formatRate(item.score_middle)
                        + getString(R.string.month_count_every, item.count_middle));
                } else if ("score_end".equals(input.sub_action)) {
                    holder.averageView.setText(item.count_end == 0 ? "--" : StatisticsPrefs.formatRate(item.score_end)
                        + getString(R.string.month_count_every, item.count_end));
                } else if ("score_avg".equals(input.sub_action)) {
                    holder.averageView.setText(item.score_avg == -1 ? "--" : String.valueOf(StatisticsPrefs.formatRate(item.score_avg)));
                } else if ("rate_reviseret".equals(input.sub_action)) {
                    // Correction and submission rates get a percent sign: 0.5 shows as "50%", and
                    // -1 shows "--".
                    holder.averageView.setText(item.rate_reviseret == -1 ? "--" : String.valueOf(Math.round(item.rate_reviseret * 100)) + "%");
                } else if ("rate_submit".equals(input.sub_action)) {
                    holder.averageView.setText(item.rate_submit == -1 ? "--" : String.valueOf(Math.round(item.rate_submit * 100)) + "%");
                }

                // The listener is set again on every bind so that it captures this position's
                // item, not the one a recycled row last held. gradeId is sent only after the grade
                // popup has been opened at least once.
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ClassDetailActivity.class);
                        intent.putExtra("class", item.class_info);
                        intent.putExtra("subjectId", subject.id);
                        if (grade != null) {
                            intent.putExtra("gradeId", grade.id);
                        }
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the three row views found once per inflated row, so binding does no repeated
         * lookups.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView averageView;
            private RelativeLayout rowLayout;

            public ViewHolder(View row) {
                nameView = (TextView) row.findViewById(R.id.tv_class_name);
                averageView = (TextView) row.findViewById(R.id.tv_average_count);
                rowLayout = (RelativeLayout) row.findViewById(R.id.rl_class);
            }
        }

    }
}
