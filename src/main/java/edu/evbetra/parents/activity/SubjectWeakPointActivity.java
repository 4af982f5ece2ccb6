/*
 * Shows a child's weak knowledge points as a paged pull-to-refresh list. In subject mode the list
 * can be narrowed by grade and time range. When the intent carries a task id, it shows instead the
 * fixed list for that one task. setContentView2 reads the intent extras and builds both request
 * inputs, initData and setHeader wire the views from them, and onResume picks the mode and starts
 * the first load. Subject-mode requests all change the shared weakPointInput, and the adapter
 * either replaces or appends rows. Tapping a row's video view fetches that point's detail and then
 * opens its questions or a purchase flow.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneTaskWeakInput;
import edu.evbetra.parents.model.FetchWeakPointInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.WeakPointCollectionInfo;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.DisplayUtil;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.callback.Callback;
import edu.evbetra.parents.view.FilterPopupWindow;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.parents.view.timefilter.TimeFilterDialog;
import edu.evbetra.parents.view.timefilter.TimeFilterState;
import edu.evbetra.subject.SubjectManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc Lists a child's weak knowledge points, per subject or per task.
 */

public class SubjectWeakPointActivity extends SupportBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Request state for subject mode, shared by paging, the grade filter and the time filter. Its
     * page field is the cursor that loadWeakPoints moves forward and rolls back.
     */
    private FetchWeakPointInput weakPointInput;
    private PullToRefreshListView weakListView;
    private TextView timeFilterText, gradeFilterText;
    private View filterLayout, filterDivider;
    private WeakPointAdapter adapter;
    private ParentsLoginResponse.Children child;
    private long taskId, subjectId;
    private FetchOneTaskWeakInput taskWeakInput;
    /**
     * Current time filter. It seeds the dialog in showTimeFilter and is replaced by whatever state
     * the dialog returns.
     */
    private TimeFilterState timeFilter;
    /**
     * Built on first use in hideActionBar and then reused, so it keeps the grade list it was
     * created with.
     */
    FilterPopupWindow<WeakPointCollectionInfo.GradeItem> gradePicker;
    /**
     * Grade options from the latest successful subject-mode response. It stays null until then,
     * and while it is null or empty a tap on the grade filter does nothing.
     */
    private List<WeakPointCollectionInfo.GradeItem> gradeList;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_subject_weak_point;
    }

    @Override
    protected void initData() {
        filterLayout = findViewById(R.id.ll_filter);
        filterDivider = findViewById(R.id.filter_divider);
        gradeFilterText = (TextView) findViewById(R.id.tv_grade_filter);
        // child and timeFilter are only assigned in setContentView2, so that method must run
        // before this one or these calls throw NullPointerException.
        gradeFilterText.setText(child.grade_name);
        timeFilterText = (TextView) findViewById(R.id.tv_time_filter);
        timeFilterText.setText(timeFilter.getTypeLabel(this));
        findViewById(R.id.fl_gradle_filter).setOnClickListener(this);
        findViewById(R.id.fl_time_filter).setOnClickListener(this);
        initListView();
    }

    private void initListView() {
        adapter = new WeakPointAdapter(this, new ArrayList<WeakPointCollectionInfo.WeakItem>());
        weakListView = (PullToRefreshListView) findViewById(R.id.pl_weak);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        // Task mode later switches this to DISABLED.
        weakListView.setMode(PullToRefreshBase.Mode.BOTH);
        weakListView.setOnRefreshListener(this);
        weakListView.setAdapter(adapter);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.tv_content);
        // subjectId comes from the "subject_id" extra. A value of 0 or a missing extra falls back
        // to the generic title.
        if (subjectId > 0) {
            title.setText(getString(R.string.subject_weak_point, SubjectManagerFactory.get().getSubjectName(subjectId)));
        } else {
            title.setText(R.string.child_leak);
        }
    }

    @Override
    protected void setContentView2() {
        // Missing extras default to 0, which selects subject mode in onResume and the generic
        // title in setHeader. The "child" extra is used at once, so the intent must carry it.
        taskId = getIntent().getLongExtra("taskId", 0);
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        subjectId = getIntent().getLongExtra("subject_id", 0);
        weakPointInput = new FetchWeakPointInput();
        weakPointInput.suid = child.cuid;
        weakPointInput.subject_id = subjectId;
        timeFilter = new TimeFilterState();
        // Type 3 is the starting preset. The range it produces fills time_before and time_after
        // through getStartTime and getEndTime.
        timeFilter.setType(3);
        weakPointInput.time_before = timeFilter.getStartTime();
        weakPointInput.time_after = timeFilter.getEndTime();
        weakPointInput.page = 1;

        taskWeakInput = new FetchOneTaskWeakInput();
        taskWeakInput.suid = child.cuid;
        // Task mode uses its own input and never pages.
        taskWeakInput.taskid = taskId;
    }

    /**
     * Opens the grade picker, offset by the status bar height plus the dimen_dp_88 resource.
     * Choosing a grade restarts from page 1 and replaces the list. Nothing happens until a
     * response has supplied a non-empty grade list.
     */
    public void hideActionBar() {
        if (gradeList != null && gradeList.size() != 0) {
            if (gradePicker == null) {
                gradePicker = new FilterPopupWindow<>(this, gradeList, new FilterPopupWindow.GradePickerListener<WeakPointCollectionInfo.GradeItem>() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onSelected(WeakPointCollectionInfo.GradeItem grade) {
                        weakPointInput.grade_id = grade.id;
                        weakPointInput.page = 1;
                        loadWeakPoints(weakPointInput, true);
                        gradeFilterText.setText(grade.name);
                    }
                });
            }
            int barHeight = DisplayUtil.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dimen_dp_88);
            gradePicker.show(barHeight);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fl_gradle_filter:
                hideActionBar();
                break;

            case R.id.fl_time_filter:
                showTimeFilter();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to page 1 and passing true makes the reply replace the rows instead of
        // appending to them.
        weakPointInput.page = 1;
        loadWeakPoints(weakPointInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request, and loadWeakPoints undoes the increment on
        // failure. For example, a failed fetch of page 3 leaves page at 2, so the next pull-up
        // asks for page 3 again.
        weakPointInput.page++;
        loadWeakPoints(weakPointInput, false);
    }

    /**
     * When notRegain is true, the result replaces the adapter rows and a failure leaves page as it
     * is. When false, rows are appended and a failure decrements page. Both failure paths, the
     * error callback and a non-zero retcode, end the refresh spinner.
     */
    private void loadWeakPoints(FetchWeakPointInput input, final boolean notRegain ) {
        WebService.get()
                .getWeakPointStatistics(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        weakListView.onRefreshComplete();
                        if (!notRegain) {
                            input.page--;
                        }
                        ParentsUtils.handleNetworkError(SubjectWeakPointActivity.this
                                .getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((WeakPointCollectionInfo) o);
                    }

                    private void handleResponse(WeakPointCollectionInfo collection) {
                        weakListView.onRefreshComplete();
                        if (collection.retcode != 0) {
                            ToastUtils.showToast(SubjectWeakPointActivity.this.getApplicationContext(), collection.msg);
                            if (!notRegain) {
                                input.page--;
                            }
                        } else {
                            // The grade list is refreshed on every successful page, but an
                            // existing picker is not rebuilt with it.
                            gradeList = collection.grade_list;
                            // A null order_weak leaves the rows unchanged, because updateItems
                            // ignores null.
                            adapter.updateItems(collection.order_weak, notRegain);
                        }
                    }
                });
    }

    private void loadTaskWeakPoints(FetchOneTaskWeakInput taskWeakInput) {
        WebService.get()
                .getWeakPointCollection(taskWeakInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ParentsUtils.handleNetworkError(SubjectWeakPointActivity.this
                                .getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((WeakPointCollectionInfo) o);
                    }

                    private void handleResponse(WeakPointCollectionInfo info) {
                        weakListView.onRefreshComplete();
                        if (info.retcode != 0) {
                            ToastUtils.showToast(SubjectWeakPointActivity.this.getApplicationContext(), info.msg);
                        } else {
                            // Always replaces the rows, since task mode loads a single page.
                            adapter.updateItems(info.order_weak, true);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, including the direct call after a free trial succeeds, so the data
        // reloads at that point too.
        if (taskId > 0) {
            loadTaskWeakPoints(taskWeakInput);
            filterLayout.setVisibility(View.GONE);
            filterDivider.setVisibility(View.GONE);
            weakListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            // Reloads only while still on the first page. Returning from another screen after
            // paging therefore keeps the loaded pages instead of resetting to page 1.
            if (weakPointInput.page <= 1) {
                loadWeakPoints(weakPointInput, true);
            }
        }
    }

    private class WeakPointAdapter extends BaseAdapter {
        private Context context;
        private List<WeakPointCollectionInfo.WeakItem> items;

        private WeakPointAdapter(Context context, List<WeakPointCollectionInfo.WeakItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * With clear true, the method swaps the contents of the same list object the adapter
         * renders. A null input is ignored entirely: no clear and no refresh.
         */
        private void updateItems(List<WeakPointCollectionInfo.WeakItem> items, boolean clear) {
            if (items != null) {
                if (clear) {
                    this.items.clear();

                }
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A lookup out of range or on a null list returns a new empty WeakItem instead of
            // throwing.
            return null != items && position < items.size() && position >= 0
                    ? items.get(position) : new WeakPointCollectionInfo.WeakItem();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeakItemViewHolder holder;
            if (null == convertView) {
                holder = new WeakItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_weak_point, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                holder.videoText = (TextView) convertView.findViewById(R.id.tv_video);
                convertView.setTag(holder);
            } else {
                holder = (WeakItemViewHolder) convertView.getTag();
            }

            WeakPointCollectionInfo.WeakItem item = items.get(position);
            if (item != null) {
                holder.nameText.setText(item.name);
                holder.countText.setText(getString(R.string.error_count, item.count));
                // A new listener is attached on each bind, so a recycled row always opens the item
                // it currently shows.
                holder.videoText.setOnClickListener(new WeakItemClickListener(item));
            }

            return convertView;
        }

        private class WeakItemViewHolder {
            private TextView nameText, countText, videoText;
        }

        private class WeakItemClickListener implements View.OnClickListener {
            private WeakPointCollectionInfo.WeakItem item;

            private WeakItemClickListener(WeakPointCollectionInfo.WeakItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                loadLeakPointDetail(item.id, item.name);
            }
        }
    }

    /**
     * Returns before showing the progress dialog unless there is a child with a non-zero cuid. On
     * a reply, a non-zero retcode shows a failure toast and couldview 1 opens the questions.
     * Otherwise producttype 1 shows the purchase dialog with the couldtry flag, and any other type
     * goes to handlePurchase.
     */
    private void loadLeakPointDetail(String id, final String name) {

        if (child == null
                || 0 == child.cuid)
            return;

        showProgressDialog(R.string.loading);
        QueryLeakDetailInput input = new QueryLeakDetailInput();
        input.cuid = child.cuid;
        input.kpid = id;

        WebService.get()
                .getLeakPointDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(SubjectWeakPointActivity.this
                                .getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleDetail((LeakPointDetailInfo) o);
                    }

                    private void handleDetail(final LeakPointDetailInfo leakPointDetailInfo) {
                        if (leakPointDetailInfo.retcode != 0) {
                            ToastUtils.showToast(SubjectWeakPointActivity.this.getApplicationContext(), R.string.fetch_leak_point_detail_failed);
                        } else if (leakPointDetailInfo.couldview == 1) {
                            openLeakPointQuestions(leakPointDetailInfo.lessons, name);
                        } else {
                            if (leakPointDetailInfo.producttype == 1) {
                                ParentsUtils.showPurchaseDialog(SubjectWeakPointActivity.this, leakPointDetailInfo.couldtry, subjectId,
                                        child, new FreeUseMemberDialog.FreeUseCallback() {
                                    @Override
                                    public void onFreeUseSucceeded() {
                                        // Calls onResume directly so the list reloads once the
                                        // trial is granted.
                                        onResume();
                                    }
                                });
                            } else {
                                ParentsUtils.handlePurchase(SubjectWeakPointActivity.this,
                                        leakPointDetailInfo.product, leakPointDetailInfo.producttype,
                                        child);
                            }
                        }
                    }
                });
    }

    private void openLeakPointQuestions(List<LeakPointDetailInfo.KnowledgeItem> list, String name) {
        // A null or empty lesson list shows a toast instead of opening an empty question screen.
        if (null == list || list.size() < 1) {
            toast(R.string.have_no_leak_point_detail);
            return;
        }
        Intent intent = new Intent(this, QuestionResolveActivityV2.class);
        // The cast needs the runtime list to implement Serializable, otherwise it throws
        // ClassCastException.
        intent.putExtra("data", (Serializable) list);
        intent.putExtra("knowledgename", name);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    private void showTimeFilter() {
        new TimeFilterDialog().setContext(this).setCallback(new Callback<TimeFilterState>() {
            @Override
            public void onResult(TimeFilterState state) {
                // The chosen state becomes the seed for the next dialog. The query restarts at
                // page 1 and its reply replaces the rows.
                timeFilter = state;
                weakPointInput.time_before = state.getStartTime();
                weakPointInput.time_after = state.getEndTime();
                weakPointInput.page = 1;
                timeFilterText.setText(timeFilter.getTypeLabel(SubjectWeakPointActivity.this));
                loadWeakPoints(weakPointInput, true);
            }
        }).setState(timeFilter).show(getSupportFragmentManager(), TimeFilterDialog.class.getSimpleName());
    }

}
