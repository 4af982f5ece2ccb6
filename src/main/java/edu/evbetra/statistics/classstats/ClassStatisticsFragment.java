/*
 * Shows a paged, pull-to-refresh list of per-class statistics for one subject, where a radio
 * button picks which measure is shown and a popup picks the grade. Every filter change, sort
 * toggle or pull writes into one shared request object and calls loadStatistics, which fetches off
 * the main thread and passes the result to handleResult. handleResult either replaces the list or
 * appends to it, and the adapter redraws from that same list. Nothing loads until setSubject
 * supplies a subject, because loadData is empty and each request reads the subject's id. A serial
 * number drops responses that a newer request has overtaken.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle.android.FragmentEvent;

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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens to its own radio buttons and pull gestures, so all UI events end up in this class's
 * methods, which change classStatisticsInput and reload.
 */
public class ClassStatisticsFragment extends BaseLazyFragment implements
        CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {

    private RadioButton rbOnline;
    private RadioButton rbPaper;
    private RadioButton rbPrepare;
    private RadioButton rbWatch;
    private RadioButton rbSynch;
    private RadioButton rbError;
    private RadioButton rbCheck;

    private TextView tvGradeChoose;
    private TextView title;
    private PullToRefreshListView lvHomeworkStatistics;
    private ImageView ivPull;
    /**
     * Filled in place by handleResult and never replaced, because the adapter holds this same list
     * instance and only needs notifyDataSetChanged.
     */
    private List<ClassStatisticsInfo.DataItem> dataItemList;
    /**
     * Rebuilt on each popup opening, with the synthetic all-grades entry at index 0 and the
     * school's grades after it.
     */
    private List<SchoolInfo.GradeItem> gradeList;
    private SchoolInfo schoolInfo;
    private SchoolInfo.SubjectItem subjectItem;
    /**
     * Stays null until the grade popup is first opened, so until then no gradeId is passed to the
     * detail screen.
     */
    private SchoolInfo.GradeItem selectedGrade;

    /**
     * Page of the most recent request, kept equal to classStatisticsInput.page at every place that
     * changes it.
     */
    private int page = 1;
    /**
     * Raised once per request; a response is handled only if its captured serial still equals this
     * value.
     */
    private int requestSerial;
    /**
     * Taken only from page-1 responses and used to stop pull-up paging, e.g. with 3 total pages, a
     * pull-up at page 3 loads nothing.
     */
    private int totalPageSize ;

    private ClassStatisticsAdapter classStatisticsAdapter;
    private ClassStatisticsInput classStatisticsInput ;

    private void bindViews() {
        rbOnline = (RadioButton) rootView.findViewById(R.id.rb_online);
        rbPaper = (RadioButton) rootView.findViewById(R.id.rb_paper);
        rbPrepare = (RadioButton) rootView.findViewById(R.id.rb_prepare);
        rbWatch = (RadioButton) rootView.findViewById(R.id.rb_watch);
        rbSynch = (RadioButton) rootView.findViewById(R.id.rb_synch);
        rbError = (RadioButton) rootView.findViewById(R.id.rb_error);
        rbCheck = (RadioButton) rootView.findViewById(R.id.rb_check);
        tvGradeChoose = (TextView) rootView.findViewById(R.id.tv_grade_choose);
        lvHomeworkStatistics = (PullToRefreshListView) rootView.findViewById(R.id.lv_class);
        ivPull = (ImageView) rootView.findViewById(R.id.iv_pull);
        title = (TextView) rootView.findViewById(R.id.tv_title);
        // The refreshable wrapper is given the screen height, converted from dp with
        // StatisticsPrefs.dpToPx.
        LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) lvHomeworkStatistics.getRefreshableViewWrapper().getLayoutParams();
        pp.height = StatisticsPrefs.dpToPx(getActivity(), StatisticsPrefs.screenHeight);
        lvHomeworkStatistics.getRefreshableViewWrapper().setLayoutParams(pp);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        lvHomeworkStatistics.setMode(PullToRefreshBase.Mode.BOTH);
		/*
		 * 下拉刷新
		 */
        lvHomeworkStatistics.setOnRefreshListener(this);

        rbOnline.setOnCheckedChangeListener(this);
        rbPaper.setOnCheckedChangeListener(this);
        rbPrepare.setOnCheckedChangeListener(this);
        rbWatch.setOnCheckedChangeListener(this);
        rbSynch.setOnCheckedChangeListener(this);
        rbError.setOnCheckedChangeListener(this);
        rbCheck.setOnCheckedChangeListener(this);
    }

    private void bindListeners() {
        // A new adapter is built on each view creation, but it wraps the same dataItemList, so
        // data already loaded shows again right away.
        classStatisticsAdapter = new ClassStatisticsAdapter(dataItemList);
        lvHomeworkStatistics.setAdapter(classStatisticsAdapter);

		/*
		 * 选择年级
		 */
        rootView.findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGradePopup();
            }
        });

		/*
		 * 切换排序方向
		 */
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips reverse between 1 and 0 and restarts from page 1, because the existing
                // pages were ordered the other way.
                classStatisticsInput.reverse = classStatisticsInput.reverse == 1 ? 0 : 1;
                classStatisticsInput.page = page = 1;
                loadStatistics();
            }
        });
    }

    private void showGradePopup(){
        // The list is rebuilt from the stored school on every opening, so grade changes saved in
        // StatisticsPrefs show up without keeping a copy here.
        gradeList.clear();
        schoolInfo = StatisticsPrefs.getSchool();
        SchoolInfo.GradeItem all = new SchoolInfo.GradeItem();
        // Id 0 is what grade_id gets when the all-grades entry is picked.
        all.id = 0L;
        all.name = getString(R.string.all_grade_s);
        gradeList.add(all);
        if (selectedGrade == null)
        {
            selectedGrade = all;
        }
        gradeList.addAll(schoolInfo.grade_info);
        // The arrow is flipped here and flipped back in the dismiss listener, so it points one way
        // only while the popup is open.
        if(ivPull.getRotation() == 180)
            ivPull.setRotation(0);
        else
            ivPull.setRotation(180);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_subject, null);
        ListView lvSubject = (ListView) contentView.findViewById(R.id.lv_subject_content);
        GradeAdapter gradeAdapter = new GradeAdapter(gradeList, getActivity());
        gradeAdapter.setSelectedGrade(selectedGrade);
        lvSubject.setAdapter(gradeAdapter);
        final SubjectPopupWindow popWindow = new SubjectPopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);

        // a touch released outside the list closes the popup
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View popView, MotionEvent event) {
                View lvContent = popView.findViewById(R.id.lv_subject_content);
                int ListHeight = lvContent.getTop();
                int ListBottom = lvContent.getBottom();
                int ListLeft = lvContent.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((y < ListHeight) || (y > ListBottom) || (x < ListLeft)) {
                        popWindow.dismiss();
                    }
                }
                return true;
            }
        });

        lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGrade = gradeList.get(position);
                tvGradeChoose.setText(gradeList.get(position).name);
                classStatisticsInput.grade_id = selectedGrade.id;
                classStatisticsInput.page = page = 1;
                loadStatistics();
                popWindow.dismiss();
            }
        });
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(ivPull.getRotation() == 180)
                    ivPull.setRotation(0);
                else
                    ivPull.setRotation(180);
            }
        });
        popWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popWindow.showAsDropDown(rootView.findViewById(R.id.view_line));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        dataItemList = new ArrayList<>();
        gradeList = new ArrayList<>();
        classStatisticsInput = new ClassStatisticsInput();
        classStatisticsInput.action = "get_class_stats";
        classStatisticsInput.sub_action = "task_online";
        classStatisticsInput.reverse = 1;
    }

    public void setSubject(SchoolInfo.SubjectItem subjectItem)
    {
        schoolInfo = StatisticsPrefs.getSchool();
        this.subjectItem = subjectItem;
        loadStatistics();
    }
    @Override
    protected void loadData() {


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_statistics;
    }

    @Override
    public void setupViews() {
        bindViews();
        bindListeners();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isChecked()){
            int id = buttonView.getId();
            if (id == R.id.rb_online) {
                classStatisticsInput.sub_action = "task_online";
                title.setText(getString(R.string.publish_counts));
            } else if (id == R.id.rb_paper) {
                classStatisticsInput.sub_action = "task_paper";
                title.setText(getString(R.string.publish_counts));
            } else if (id == R.id.rb_prepare) {
                classStatisticsInput.sub_action = "task_preview";
                title.setText(getString(R.string.publish_counts));
            } else if (id == R.id.rb_watch) {
                classStatisticsInput.sub_action = "view_question";
                title.setText(getString(R.string.watch_counts));
            } else if (id == R.id.rb_synch) {
                classStatisticsInput.sub_action = "view_lesson";
                title.setText(getString(R.string.watch_counts));
            } else if (id == R.id.rb_error) {
                classStatisticsInput.sub_action = "question_count";
                title.setText(getString(R.string.error_counts));
            } else if (id == R.id.rb_check) {
                classStatisticsInput.sub_action = "rate_check";
                title.setText(getString(R.string.check_rate));
            }
            // The page is reset because the old pages belong to another measure.
            page = 1;
            classStatisticsInput.page = page;
            loadStatistics();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        classStatisticsInput.page = page;
        loadStatistics();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // At the last known page no request is sent. onRefreshComplete is posted with a 500 ms
        // delay instead of being called right away, and a toast says everything is loaded.
        if (page >= totalPageSize)
        {
            lvHomeworkStatistics.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvHomeworkStatistics.onRefreshComplete();
                }
            }, 500L);
            ToastUtils.showToast(getActivity(), getString(R.string.load_over));
        }
        else
        {
            // The page is advanced before the request; restorePage steps it back if the request
            // fails.
            page++;
            classStatisticsInput.page = page;
            loadStatistics();
        }
    }

    private class ClassStatisticsAdapter extends BaseAdapter {

        private class ViewHolder {

            private TextView tvClassName;
            private TextView tvAverageCount;
            private RelativeLayout classRow;

            public ViewHolder(View convertView) {
                tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
                tvAverageCount = (TextView) convertView.findViewById(R.id.tv_average_count);
                classRow = (RelativeLayout) convertView.findViewById(R.id.rl_class);
            }
        }
        private List<ClassStatisticsInfo.DataItem> items;
        public ClassStatisticsAdapter(List<ClassStatisticsInfo.DataItem> items){
            super();
            this.items = items;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, though the fragment always passes its non-null
            // dataItemList.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_class, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ClassStatisticsInfo.DataItem item = items.get(position);

            if (item != null) {
                // The row label is the grade name followed by the class name.
                viewHolder.tvClassName.setText(item.class_info.grade__name + item.class_info.name);

                if ("task_online".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.task_online)));
                }
                else if ("task_paper".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.task_paper)));
                }
                else if ("task_preview".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.task_preview)));
                }
                else if ("view_question".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.view_question)));
                }
                else if ("view_lesson".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.view_lesson)));
                }
                else if ("question_count".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    viewHolder.tvAverageCount.setText(String.valueOf(Math.round(item.question_count)));
                }
                else if ("rate_check".equals(ClassStatisticsFragment.this.classStatisticsInput.sub_action))
                {
                    // -1 shows as "--"; otherwise the rate is scaled to a percentage and rounded,
                    // e.g. 0.456 gives 45.6, which rounds to 46 and shows "46%".
                    viewHolder.tvAverageCount.setText(item.rate_check == -1 ? "--" :
                            String.valueOf(Math.round(item.rate_check * 100.0f))+"%");
                }

                // The listener is set again on every bind, so a recycled row always opens the item
                // it currently shows.
                viewHolder.classRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ClassDetailActivity.class);
                        intent.putExtra("class", item.class_info);
                        intent.putExtra("subjectId", subjectItem.id);
                        if(selectedGrade != null)
                        {
                            // gradeId is sent only once a grade has been chosen or the popup
                            // opened; the all-grades entry sends 0.
                            intent.putExtra("gradeId", selectedGrade.id);
                        }
                        ClassStatisticsFragment.this.startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
    private void loadStatistics() {
        // School and subject ids are copied into the shared input on every call, so the other
        // fields set by callers (page, sub_action, grade_id, reverse) go out together with them.
        classStatisticsInput.school_id = StatisticsPrefs.getSchoolId();
        classStatisticsInput.subject_id = subjectItem.id;
        // Each call captures its own serial; later calls raise requestSerial, so callbacks from
        // older requests return early.
        final int serial = ++requestSerial;
        ApiClient.getApiService().getClassStatisticsList(classStatisticsInput.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ClassStatisticsInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber<ClassStatisticsInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the latest request rolls back the page, ends the refresh spinner
                        // and shows the error text, and only when the error has a message.
                        if (serial != requestSerial) {
                            return;
                        }
                        restorePage();
                        lvHomeworkStatistics.onRefreshComplete();
                        if (e.getMessage() != null) {
                            ToastUtils.showToast(getActivity(), e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ClassStatisticsInfo classStatisticsInfo) {
                        if (serial != requestSerial) {
                            return;
                        }
                        handleResult(classStatisticsInfo);
                    }
                });
    }

    protected void handleResult(ClassStatisticsInfo result) {
        // On success page 1 replaces the list and records the page total, and later pages append.
        // Because of the serial check, page here is the page that was requested.
        if (result.retcode == 0) {
            if (page == 1) {
                totalPageSize = result.total_page;
                dataItemList.clear();
            }
            dataItemList.addAll(result.data);
            classStatisticsAdapter.notifyDataSetChanged();
            lvHomeworkStatistics.onRefreshComplete();
        }else if (getString(R.string.no_data_has).equals(result.msg)){
            ToastUtils.showToast(getContext(), result.msg);
            dataItemList.clear();
            dataItemList.addAll(dataItemList);
            classStatisticsAdapter.notifyDataSetChanged();
            lvHomeworkStatistics.onRefreshComplete();
        } else {
            // Any other failure steps the page back so the next pull-up asks for the same page
            // again.
            restorePage();
            ToastUtils.showToast(getContext(), result.msg);
            lvHomeworkStatistics.onRefreshComplete();
        }
    }

    private void restorePage() {
        // Page 1 is never decremented, so a failed first-page load leaves page at 1.
        if (page > 1) {
            page--;
            classStatisticsInput.page = page;
        }
    }
}
