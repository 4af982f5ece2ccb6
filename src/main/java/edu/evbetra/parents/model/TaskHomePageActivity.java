/*
 * Shows a parent one child's tasks and score history for one subject at a time. The task list is a
 * pull-to-refresh ListView with two header views: one holds a line chart of past correct ratios,
 * the other links to the subject's collection. A separate view_head copy of that link appears once
 * the list has scrolled past them. onResume picks the child, then fetchTaskList and loadResult
 * request the task page and the history through ParentApi on an io thread and handle the replies
 * on the main thread. The subject popup, the pull gestures and onResume share mTaskListInput and
 * mHistoryInput, setting subjectid and lastid before each request. Tapping a task opens a result,
 * collection, confirm or preview screen, chosen from its finished and tasktype values.
 */
package edu.evbetra.parents.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferenceUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.AppSession;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.DeaconPreViewActivity;
import edu.evbetra.parents.activity.DeaconResultActivity;
import edu.evbetra.parents.activity.FollowRecordingPreviewActivity;
import edu.evbetra.parents.activity.FollowRecordingResultActivity;
import edu.evbetra.parents.activity.HomePreViewActivity;
import edu.evbetra.parents.activity.OnePaperTaskCollectionActivity;
import edu.evbetra.parents.activity.OneSubCollectionActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.ParentConfirmAllTaskActivity;
import edu.evbetra.parents.api.ParentApi;
import edu.evbetra.parents.utils.ParentUtils;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is itself the click, scroll, item-click and pull-to-refresh listener, so every
 * handler below reads and changes the same fields.
 */
public class TaskHomePageActivity extends BaseActivity2 implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView mOtherSubject;
    private LineChart mLineChart;
    private TextView mSubjectName;
    private TaskListAdapter mAdapter;
    private TextView mChartDesc;
    private PullToRefreshListView mListView;

    /**
     * Reused for every task-list request; lastid works as the paging cursor, where 0 asks for the
     * first page.
     */
    private FetchStuTaskListInput mTaskListInput;
    /**
     * Reused for every history request; only studentuid and subjectid change after initData.
     */
    private ParentsSubjectHistoryInput mHistoryInput;

    /**
     * Read again on each onResume, so a child chosen elsewhere takes effect on return.
     */
    private ParentsLoginResponse.Children mCurrentChild;
    /**
     * Starts as the first subject from setSubjectData and is replaced by a tap in the subject
     * popup.
     */
    private SubjectInfo.Item mCurrentSubject;

    /**
     * A new window is built on each showSubject call; the subject adapter's click dismisses
     * whichever one is current.
     */
    private PopupWindow mSubjectPopWindow;

    private List<SubjectInfo.Item> mSubjectItem;
    /**
     * Chart buffers, both cleared and refilled on each successful history reply, so index i of
     * mXValues labels the entry whose x is i.
     */
    private List<String> mXValues = new ArrayList<>();
    private List<Entry> mYValue = new ArrayList<>();

    /**
     * Sticky copy of the collection link, outside the list, that is toggled by onScroll.
     */
    private View mHeadView;


    @Override
    protected int getContentLayout() {
        return R.layout.activity_task_home_page;
    }

    /**
     * setSubjectData runs from here and writes to mSubjectName, so setHeader must already have
     * assigned that view.
     */
    @Override
    protected void setContentView() {
        initPullListView();
    }


    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        mSubjectName = (TextView) findViewById(R.id.parent_title_content);
        mOtherSubject = (TextView) findViewById(R.id.parent_title_confirm);
        mOtherSubject.setText(R.string.other_subject);
        mOtherSubject.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // direction 0 and lastid 0 are set once here and sent unchanged with every history
        // request.
        mHistoryInput = new ParentsSubjectHistoryInput();
        mHistoryInput.direction = 0;
        mHistoryInput.lastid = 0;
        mTaskListInput = new FetchStuTaskListInput();
    }

    private void initPullListView() {
        mHeadView = findViewById(R.id.view_head);
        mHeadView.setVisibility(View.GONE);
        mHeadView.setOnClickListener(this);

        // Both layouts are inflated without a parent because the list takes them as header views.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_view_for_task_home, null);
        View head =  LayoutInflater.from(this).inflate(R.layout.head_view_for_collection_detail, null);

        View collect = head.findViewById(R.id.view_collection);
        collect.setOnClickListener(this);

        mLineChart = (LineChart) headView.findViewById(R.id.lc_task);
        mChartDesc = (TextView) headView.findViewById(R.id.tv_desc);

        // Needs a non-empty subject map in AppSession, since the first subject becomes the current
        // one.
        setSubjectData();

        // Starts empty; fetchTaskList fills it through refresh.
        mAdapter = new TaskListAdapter(this, new ArrayList<StudentTaskListInfo.OneTaskItem>());

        mListView = (PullToRefreshListView) findViewById(R.id.pr_taskList);
        // BOTH allows pull-down, which reloads page one, and pull-up, which appends the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        ((ListView)mListView.getRefreshableView()).addHeaderView(headView);
        ((ListView)mListView.getRefreshableView()).addHeaderView(head);
        // The headers are added before setAdapter, which older ListView versions require; the
        // chart header goes in ahead of the collection header.
        mListView.setAdapter(mAdapter);

        initLineChartView();
    }

    /**
     * Static chart styling, applied once; data arrives later through addDataSet.
     */
    private void initLineChartView() {

        mLineChart.setNoDataText(getString(R.string.have_no_data));
        mLineChart.setDescription(null);
        mLineChart.setDrawBorders(false);
        mLineChart.setBorderWidth(0.5f);
        // With touch disabled, the chart cannot be dragged, zoomed or highlighted.
        mLineChart.setTouchEnabled(false);
        mLineChart.setHardwareAccelerationEnabled(false);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(Color.parseColor("#999999"));
        mLineChart.getLegend().setEnabled(false);
        YAxis yAxis = mLineChart.getAxisLeft();
        yAxis.removeAllLimitLines();
        // The range is fixed at 0 to 120 while loadResult scales ratios to 0 to 100, so a full
        // score still sits below the top edge.
        yAxis.setAxisMaximum(120f);
        yAxis.setAxisMinimum(0f);
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        yAxis.setDrawZeroLine(false);
        //设置Y轴label位置
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawLimitLinesBehindData(true);
        mLineChart.getAxisRight().setEnabled(false);
    }

    /**
     * A non-empty list gets a new dashed cubic-bezier data set with a filled area, plus an x-axis
     * formatter that turns entry indexes into date labels. An empty list clears the chart, which
     * then shows the no-data text set in initLineChartView.
     */
    private void addDataSet(List<Entry> yValue, final List<String> xLabel) {
        if (yValue.size() > 0) {
            mLineChart.setData(new LineData());
            mLineChart.invalidate();

            if(mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0){
                LineDataSet set = (LineDataSet)mLineChart.getData().getDataSetByIndex(0);
                set.setValues(yValue);
                mLineChart.getData().notifyDataChanged();
                mLineChart.notifyDataSetChanged();
            }else{
                // The empty label is never shown because the legend is disabled.
                LineDataSet set = new LineDataSet(yValue, "");
                set.setLineWidth(0.5f);
                set.setCircleRadius(1f);
                set.setColor(ContextCompat.getColor(this, R.color.submit));
                set.enableDashedLine(10, 5, 0);
                set.enableDashedHighlightLine(10, 5, 0);
                set.setCircleColor(ContextCompat.getColor(this, R.color.submit));
                set.setHighLightColor(ContextCompat.getColor(this, R.color.submit));
                set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set.setValueTextSize(10f);
                set.setDrawValues(true); //在折线图上显示数据点数值
                set.setValueTextColor(ContextCompat.getColor(this, R.color.submit));//数据点文字颜色
                set.setDrawFilled(true);
                set.setFillDrawable(getResources().getDrawable(R.drawable.bg_task_home_page));
                set.setDrawVerticalHighlightIndicator(false);
                set.setDrawHorizontalHighlightIndicator(false);
                //虚线
                set.setFormLineDashEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set); // add the datasets
                LineData data = new LineData(dataSets);
                // Each x value is an index that loadResult assigned, so it reads the label at that
                // index. With a single history item at x = 0, every tick returns label 0, so extra
                // axis ticks repeat that date.
                mLineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // 如果只有一个日期，只返回第一个，不需要以第二个日期为坐标
                        if (xLabel != null && xLabel.size() == 1) {
                            return xLabel.get(0);
                        }
                        return xLabel.get((int) value);
                    }
                });

                mLineChart.setData(data);
            }
            mLineChart.invalidate(); // refresh
            // The 2000 ms animation on both axes replays on every successful history load.
            mLineChart.animateXY(2000, 2000); // 立即执行的动画
        } else {
            mLineChart.clear();
        }
    }


    /**
     * Requests one page of tasks for the current values in taskListInput; isClear decides whether
     * the reply replaces the list or is appended to it.
     */
    private void fetchTaskList(FetchStuTaskListInput taskListInput, final boolean isClear) {
        ParentApi.getService().fetchStudentTaskList(taskListInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentTaskListInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ParentUtils.handleError(getApplicationContext(), e);
                        // The refresh indicator must be stopped on failure as well, or the pull
                        // header stays in its loading state.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(StudentTaskListInfo info) {
                        mListView.onRefreshComplete();
                        // A non-zero retcode means the server rejected the call; its msg is shown
                        // and the list is left as it was.
                        if (info.retcode != 0) {
                            ToastUtils.show(getApplicationContext(), info.msg);
                        } else {
                            // A null retlist is ignored by refresh, so the rows already shown
                            // stay.
                            mAdapter.refresh(info.retlist, isClear);
                        }
                    }
                });
    }

    /**
     * Loads the correct-ratio history for the current child and subject and redraws the chart and
     * the caption below it.
     */
    private void loadResult(ParentsSubjectHistoryInput historyInput) {
        ParentApi.getService().fetchSubjectHistory(historyInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentsSubjectHistoryInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentUtils.handleError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(ParentsSubjectHistoryInfo info) {
                        if (info.retcode != 0) {
                            ToastUtils.show(getApplicationContext(), R.string.fetch_failed);
                        } else {
                            mYValue.clear();
                            mXValues.clear();
                            List<ParentsSubjectHistoryInfo.HistoryItem> items = info.data.items;
                            // The reply list is reversed in place, so x index 0 is the item the
                            // server sent last.
                            Collections.reverse(items);
                            if (items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    mXValues.add(ParentUtils.formatDate(items.get(i).task__delivertime));
                                    // The cast applies to correctratio before the multiplication;
                                    // for example, a ratio of 0.5 at i = 2 becomes Entry(2, 50).
                                    mYValue.add(new Entry(i, (float) items.get(i).correctratio * 100));
                                }
                            }
                            // Called even when items is empty, so switching to a subject with no
                            // history clears the old curve.
                            addDataSet(mYValue, mXValues);
                            // The caption combines the child's name, the number of history items
                            // and the subject name.
                            mChartDesc.setText(getString(R.string.chart_desc_bottom, mCurrentChild.getName(), items.size(), mCurrentSubject.name));
                        }
                    }
                });
    }

    /**
     * Copies the session's subject map into a list in the map's values() order. get(0) requires at
     * least one subject.
     */
    private void setSubjectData() {
        mSubjectItem = new ArrayList<>();
        SubjectInfo subjectInfo = AppSession.getSubjectInfo();
        SubjectInfo.Item[] items = new SubjectInfo.Item[subjectInfo.subjects.size()];
        subjectInfo.subjects.values().toArray(items);

        for (int i = 0; i < items.length; i++) {
            SubjectInfo.Item ele = items[i];
            mSubjectItem.add(ele);
        }

        mCurrentSubject = mSubjectItem.get(0);
        mSubjectName.setText(mCurrentSubject.name);
    }

    /**
     * Builds a full-screen popup with a four-column grid of subjects and anchors it 16 px below
     * the "other subject" button.
     */
    private void showSubject() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_for_select_subject_window, null);
        mSubjectPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSubjectPopWindow.setFocusable(true);
        RecyclerView subject = (RecyclerView) view.findViewById(R.id.rl_subject);
        subject.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        SubjectSelectAdapter selectAdapter = new SubjectSelectAdapter(this, mSubjectItem);
        subject.setAdapter(selectAdapter);
        // Taps outside the rl_view content close the window; this is done by hand because the
        // popup itself fills the screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View content = v.findViewById(R.id.rl_view);
                int y = (int) event.getY();
                int top = content.getTop();
                int bottom = content.getBottom();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the vertical bounds are checked, so a tap beside the content but level
                    // with it keeps the window open.
                    if (y > bottom || y < top) {
                        mSubjectPopWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the background so that nothing passes
                // through to the activity.
                return true;
            }
        });
        mSubjectPopWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        mSubjectPopWindow.showAsDropDown(mOtherSubject, 0, 16);
    }

    @Override
    public void onClick(View v) {
        // The sticky view_head and the collection list header both lead to the same collection
        // screen.
        switch (v.getId()) {
            case R.id.parent_title_confirm:
                showSubject();
                break;
            case R.id.view_head:
                intentToCollection();
                break;
            case R.id.view_collection:
                intentToCollection();
                break;
        }
    }

    /**
     * Opens the collection screen for the child and subject shown at that moment.
     */
    private void intentToCollection() {
        Intent intent = new Intent(this, OneSubCollectionActivity.class);
        intent.putExtra("child", mCurrentChild);
        intent.putExtra("subject", mCurrentSubject);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Once firstVisibleItem reaches 2, the list headers have scrolled off and the sticky link is
     * shown. Before that it is INVISIBLE, which still takes up layout space, whereas
     * initPullListView started it as GONE.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mHeadView.setVisibility((firstVisibleItem >=2) ? View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, and the list's wrapping adapter maps it. Headers added
        // with addHeaderView(View) carry no data, so tapping one gives null and nothing opens.
        StudentTaskListInfo.OneTaskItem item = (StudentTaskListInfo.OneTaskItem) parent.getAdapter()
                .getItem(position);
        if (item != null) {
            intentDetailOrPreViewPage(item);
        }
    }

    /**
     * Every destination receives the same base extras. finished > 0 routes to a result-type screen
     * and anything else to a preview, with tasktype choosing the screen inside each group.
     */
    private void intentDetailOrPreViewPage(StudentTaskListInfo.OneTaskItem item) {
        Intent intent = new Intent();
        intent.putExtra("task_id", item.task_id);
        intent.putExtra("tasktype", item.tasktype);
        intent.putExtra("status", item.finished);
        intent.putExtra("title", item.resourcename);
        intent.putExtra("subjectid", mCurrentSubject.id);
        intent.putExtra("studentuid", mCurrentChild.cuid);
        intent.putExtra("tasktrackid", item.id);
        intent.putExtra("isfinished", item.finished);
        intent.putExtra("notified", item.notified);

        if (item.finished > 0) {
            // finished == 3 is checked before tasktype, so such a task always goes to the confirm
            // screen, launched with NEW_TASK and CLEAR_TOP.
            if (item.finished == 3) {
                intent.setClass(this, ParentConfirmAllTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (item.tasktype == 4) {
                intent.setClass(this, FollowRecordingResultActivity.class);
            } else if (item.tasktype == 5) {
                intent.setClass(this, DeaconResultActivity.class);
            } else {
                // Only the collection screens get these extra keys, including the full child
                // object and the subject name.
                intent.putExtra("resultFrom", item.result_from);
                intent.putExtra("child", mCurrentChild);
                intent.putExtra("taskId", item.task_id);
                intent.putExtra("taskName", item.resourcename);
                intent.putExtra("subjectName", mCurrentSubject.name);

                // Comparing on the literal makes a null result_from count as not paper.
                boolean paper = "paper".equals(item.result_from);
                Class collectionActivity = paper ? OnePaperTaskCollectionActivity.class : OneTaskCollectionActivity.class;
                intent.setClass(this, collectionActivity);
            }
        } else {
            if (item.tasktype == 5) {
                intent.setClass(this, DeaconPreViewActivity.class);
            } else if (item.tasktype == 4) {
                intent.setClass(this, FollowRecordingPreviewActivity.class);
            } else {
                intent.setClass(this, HomePreViewActivity.class);
            }
        }

        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting the cursor and clearing the list makes pull-down a full reload from the first
        // page.
        mTaskListInput.lastid = 0;
        fetchTaskList(mTaskListInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The cursor is the id of the last loaded row. On an empty list it is 0, so the reply is
        // still appended, but to an empty list.
        mTaskListInput.lastid = mAdapter.getLastId();
        fetchTaskList(mTaskListInput, false);
    }


    /**
     * Holds the task rows in one list that it owns; refresh is the only way rows change after
     * construction.
     */
    private class TaskListAdapter extends BaseAdapter {
        private Context mContext;
        private List<StudentTaskListInfo.OneTaskItem> mData;

        private TaskListAdapter(Context context, List<StudentTaskListInfo.OneTaskItem> data) {
            mContext = context;
            mData = data;
        }

        /**
         * Returns the id of the last row, or 0 when there are no rows, for use as the next page's
         * lastid.
         */
        private long getLastId() {
            long lastId = 0;
            if (mData != null && mData.size() > 0) {
                StudentTaskListInfo.OneTaskItem item = mData.get(mData.size() - 1);
                lastId = item.id;
            }
            return lastId;
        }

        /**
         * For example, with 20 rows loaded, a pull-up reply of 10 gives 30 rows, while a pull-down
         * reply of 10 gives 10.
         */
        private void refresh(List<StudentTaskListInfo.OneTaskItem> items, boolean isClear) {
            if (items != null) {
                if (isClear) {
                    mData.clear();
                }
                mData.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns a blank item instead of null.
            if (mData != null && position < mData.size() && position >= 0) {
                return mData.get(position);
            }
            return new StudentTaskListInfo.OneTaskItem();
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable ids are offered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskHolder holder;
            // Rows are recycled through a TaskHolder stored as the view's tag, so findViewById
            // runs only when a row view is first created.
            if (convertView == null) {
                holder = new TaskHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_for_stu_task_list, null);
                holder.taskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                holder.publishTime = (TextView) convertView.findViewById(R.id.tv_finishTime);
                holder.taskType = (TextView) convertView.findViewById(R.id.tv_taskType);
                holder.taskState = (TextView) convertView.findViewById(R.id.tv_finishState);
                holder.taskNotified = (ImageView) convertView.findViewById(R.id.iv_redPoint);
                convertView.setTag(holder);
            } else {
                holder = (TaskHolder) convertView.getTag();
            }

            StudentTaskListInfo.OneTaskItem item = mData.get(position);
            if (item != null) {
                holder.taskName.setText(item.resourcename);
                String time = "";
                // Shows the finish time when there is one, and the delivery time otherwise.
                if (!TextUtils.isEmpty(item.finishtime)) {
                    time = item.finishtime;
                } else {
                    time = item.delivertime;
                }
                holder.publishTime.setText(ParentUtils.formatTime(time));
                holder.taskType.setText(getTaskStrByType(item.tasktype, item.result_from));
                holder.taskState.setText(getTaskStateByFinished(item.finished, item.correctratio));
                // Rows with finished 1 or 2 use the task_list_state_color; all other states use
                // the popup-back color. The red dot shows only while notified is false.
                if (item.finished != 1 && item.finished != 2) {
                    holder.taskState.setTextColor(ContextCompat.getColor(TaskHomePageActivity.this, R.color.parent_homework_popwindow_back));
                } else {
                    holder.taskState.setTextColor(ContextCompat.getColor(TaskHomePageActivity.this, R.color.task_list_state_color));
                }
                // 提醒机制
                if (item.notified) {
                    holder.taskNotified.setVisibility(View.GONE);
                } else {
                    holder.taskNotified.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        private class TaskHolder {
            private TextView taskName;
            private TextView publishTime;
            private TextView taskType;
            private TextView taskState;
            private ImageView taskNotified;
        }
    }

    /**
     * Maps tasktype to a label, and unknown types give an empty string. For tasktype 1, the label
     * depends on resultForm: "paper" and "app" get their own labels, and any other value gives an
     * empty string.
     */
    private String getTaskStrByType(int tasktype,String resultForm) {
        String taskTypeStr = "";
        if (tasktype == 1) {
            if(resultForm.equals("paper")){
                taskTypeStr = getString(R.string.paper_work);
            }else if(resultForm.equals("app")){
                taskTypeStr = getString(R.string.common_work);
            }
        } else if (tasktype == 2) {
            taskTypeStr = getString(R.string.lesson_work);
        } else if (tasktype == 3) {
            taskTypeStr = getString(R.string.topic_work);
        } else if (tasktype == 4) {
            taskTypeStr = getString(R.string.follow_work);
        } else if (tasktype == 5) {
            taskTypeStr = getString(R.string.read_work);
        }else if(tasktype == 6){
            taskTypeStr = getString(R.string.preview_home_work);
        }else if(tasktype == 7){
            taskTypeStr = getString(R.string.classroom_work);
        }
        return taskTypeStr;
    }

    /**
     * Only finished == 1 shows a score. A ratio of 0.5 becomes the string "50.0" before
     * formatRatio, and an unknown state gives an empty string.
     */
    private String getTaskStateByFinished(int finished, float correctRatio) {
        String finishedStr = "";
        if (finished == 0) {
            finishedStr = getString(R.string.wait_for_commit);
        } else if (finished == 1) {
            finishedStr = getString(R.string.task_list_ratio, ParentUtils.formatRatio("" + (correctRatio * 100)));
        } else if (finished == 2) {
            finishedStr = getString(R.string.parent_homework_wait_check);
        }else if(finished == 3){
            finishedStr = getString(R.string.wait_parent_commit);
        }
        return finishedStr;
    }

    /**
     * Lays out the subject grid inside the popup and applies a selection straight to the
     * activity's shared state.
     */
    private class SubjectSelectAdapter extends RecyclerView.Adapter<SubjectHolder> {

        private Context mContext;
        private List<SubjectInfo.Item> mData;

        private SubjectSelectAdapter(Context context, List<SubjectInfo.Item> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(SubjectHolder holder, final int position) {
            SubjectInfo.Item data = mData.get(position);
            if (data != null) {
                holder.subjectName.setText(data.name);
                holder.subjectName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a subject updates both request inputs, resets the task cursor,
                        // reloads the chart and the first task page, and closes the popup.
                        // position is captured when the row is bound.
                        mCurrentSubject = mData.get(position);
                        mTaskListInput.subjectid = mCurrentSubject.id;
                        mTaskListInput.lastid = 0;
                        mHistoryInput.subjectid = mCurrentSubject.id;
                        mSubjectName.setText(mCurrentSubject.name);
                        loadResult(mHistoryInput);
                        fetchTaskList(mTaskListInput, true);
                        mSubjectPopWindow.dismiss();
                    }
                });
            }
        }

        @Override
        public SubjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_for_subject, parent, false);
            return new SubjectHolder(view);
        }
    }

    /**
     * Each return to the screen picks the child again and reloads the first task page and the
     * history, so pull state and appended pages are discarded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCurrentChild = getCurrentChild();
        mTaskListInput.lastid = 0;
        mTaskListInput.subjectid = mCurrentSubject.id;
        mTaskListInput.studentuid = mCurrentChild.cuid;
        fetchTaskList(mTaskListInput, true);

        mHistoryInput.studentuid = mCurrentChild.cuid;
        mHistoryInput.subjectid = mCurrentSubject.id;
        loadResult(mHistoryInput);
    }

    /**
     * Uses the child stored in preferences as JSON only while its cid matches one of the logged-in
     * children, and otherwise the first child. With no children at all, an empty Children is
     * returned, so later reads of cuid and name see its defaults.
     */
    private ParentsLoginResponse.Children getCurrentChild() {
        ParentsLoginResponse.Children child;
        String childStr = PreferenceUtils.getString(this, PreferenceUtils.KEY_CHILD);
        List<ParentsLoginResponse.Children> children = AppSession.getLoginResponse().getChildren();
        if (!TextUtils.isEmpty(childStr)) {
            // A stored child that passes the check is returned as parsed from JSON, not the
            // matching entry from the login list.
            child = new Gson().fromJson(childStr, ParentsLoginResponse.Children.class);
            if (children != null && children.size() > 0) {
                boolean isLegal = false;
                for (ParentsLoginResponse.Children ele : children) {
                    if (ele.getCid() == child.getCid()) {
                        isLegal = true;
                        break;
                    }
                }
                if(!isLegal){
                    child = children.get(0);
                }
            }else{
                child = new ParentsLoginResponse.Children();
            }
        } else {
            if (children != null && children.size() > 0) {
                child = children.get(0);
            } else {
                child = new ParentsLoginResponse.Children();
            }
        }
        return child;
    }

    /**
     * Holds the name view of one subject cell, and onBindViewHolder attaches the selection click
     * to it.
     */
    private class SubjectHolder extends RecyclerView.ViewHolder {

        private TextView subjectName;

        private SubjectHolder(View itemView) {
            super(itemView);
            subjectName = (TextView) itemView.findViewById(R.id.tv_subject_name);
        }
    }
}
