/*
 * Shows a parent one child's homework for a chosen subject: a line chart of recent correct ratios
 * above a paged, pull-to-refresh task list. Each onResume re-reads the current child, then the
 * subject lookup fills the task-list and history inputs and starts both network loads; picking
 * another subject in the chooser repeats those loads. Both loads subscribe on the io scheduler and
 * deliver on the main thread, where the history result rebuilds the chart and the list result
 * fills TaskListAdapter. Tapping a task routes to a result, confirm or preview screen chosen from
 * its finished state and task type.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchStuTaskListInput;
import edu.evbetra.parents.model.StudentTaskListInfo;
import edu.evbetra.parents.model.parents.ParentsHomeWorkInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.ui.SubjectChooseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskHomePageActivity extends BaseActivity2 implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {


    /**
     * Title-bar text that shows the current subject name, set after the subject lookup and on each
     * chooser pick.
     */
    private TextView titleView;
    private TextView confirmView;
    private TextView descView;
    /**
     * Pull-to-refresh list; its refreshable ListView carries two header views (chart block and
     * collection entry) ahead of the adapter rows.
     */
    private PullToRefreshListView taskListView;
    /**
     * Floating entry to the collection screen, hidden at start and toggled by onScroll once the
     * list headers leave the screen.
     */
    private View headView;
    private TaskListAdapter adapter;
    private LineChart chart;

    /**
     * Request for the chart history; direction and lastid are set to 0 in initData and stay there,
     * while studentuid and subjectid change per load.
     */
    private ParentsSubjectHistoryInput historyInput;
    private ParentsLoginResponse.Children child;
    /**
     * Paging request for the task list; lastid is the cursor, 0 meaning the first page.
     */
    private FetchStuTaskListInput taskListInput;

    /**
     * Label and entry lists are reused across history loads: both are cleared and refilled
     * together, so index i of labels always names the point with x = i.
     */
    private List<String> labels = new ArrayList<>();
    private List<Entry> chartEntries = new ArrayList<>();
    /**
     * Subject whose tasks and history are shown; also sent to opened screens as subject_id.
     */
    private long subjectId;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_task_home_page;
    }

    @Override
    protected void setHeader() {
        // There is no back arrow on this screen; the title bar's confirm slot becomes the
        // subject-chooser button.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.parent_title_content);
        confirmView = (TextView) findViewById(R.id.parent_title_confirm);
        confirmView.setText(R.string.other_subject);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // direction and lastid are fixed at 0 here; the student and subject are filled in later by
        // loadSubjects.
        historyInput = new ParentsSubjectHistoryInput();
        historyInput.direction = 0;
        historyInput.lastid = 0;

        taskListInput = new FetchStuTaskListInput();
    }

    @Override
    protected void setContentView() {
        initViews();
    }

    private void initViews() {

        headView = findViewById(R.id.view_head);
        headView.setVisibility(View.GONE);
        headView.setOnClickListener(this);

        // Both headers are inflated without a parent and added to the ListView below, so they
        // scroll with the rows instead of staying fixed.
        View topView = LayoutInflater.from(this).inflate(R.layout.head_view_for_task_home, null);
        View collectionView = LayoutInflater.from(this).inflate(R.layout.head_view_for_collection_detail, null);

        collectionView.findViewById(R.id.view_collection).setOnClickListener(this);

        chart = (LineChart) topView.findViewById(R.id.lc_task);
        descView = (TextView) topView.findViewById(R.id.tv_desc);
        adapter = new TaskListAdapter(TaskHomePageActivity.this, new ArrayList<StudentTaskListInfo.OneTaskItem>());
        taskListView = (PullToRefreshListView) findViewById(R.id.pr_taskList);
        // BOTH enables pull-down (reload from page one) and pull-up (load the next page), handled
        // by the two refresh callbacks.
        taskListView.setMode(PullToRefreshBase.Mode.BOTH);
        taskListView.setOnRefreshListener(this);
        taskListView.setOnItemClickListener(this);

        taskListView.setOnScrollListener(this);
        // The two headers take list positions 0 and 1, which is why onScroll treats a first
        // visible item of 2 or more as both headers gone.
        taskListView.getRefreshableView().addHeaderView(topView);
        taskListView.getRefreshableView().addHeaderView(collectionView);
        taskListView.setAdapter(adapter);
        initChart();
    }

    /**
     * Fetches one page of tasks; refresh true replaces the adapter contents, false appends the
     * page. The pull indicator is finished on success and on error so it never stays spinning.
     */
    private void loadTaskList(FetchStuTaskListInput taskListInput, final boolean refresh) {
        WebService.get().getStudentTaskList(taskListInput.toMap()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<StudentTaskListInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ParentsUtils.handleNetworkError(getApplicationContext(), e);
                taskListView.onRefreshComplete();
            }

            @Override
            public void onNext(StudentTaskListInfo studentTaskListInfo) {
                // A non-zero retcode leaves the list untouched and only shows the server message.
                taskListView.onRefreshComplete();
                if (studentTaskListInfo.retcode != 0) {
                    ToastUtils.showToast(getApplicationContext(), studentTaskListInfo.msg);
                } else {
                    adapter.addTasks(studentTaskListInfo.retlist, refresh);
                }
            }
        });
    }


    /**
     * Maps the finished code to a status line: 0 waiting to submit, 1 the correct percentage, 2
     * waiting for checking, 3 waiting for the parent; any other code yields an empty string.
     */
    private String getStateText(int finished, float correctratio) {
        String stateText = "";
        if (finished == 0) {
            stateText = getString(R.string.wait_for_commit);
        } else if (finished == 1) {
            // The ratio is scaled to a percentage and passed as a string, e.g. 0.85 becomes
            // roughly 85 before formatRoundedPercent rounds it.
            stateText = getString(R.string.task_list_ratio, ParentsUtils.formatRoundedPercent(100 * correctratio + ""));
        } else if (finished == 2) {
            stateText = getString(R.string.parent_homework_wait_check);
        } else if (finished == 3) {
            stateText = getString(R.string.wait_parent_commit);
        }
        return stateText;
    }

    /**
     * Maps the task type code to a label; only code 1 looks at the second argument, splitting
     * "paper" from "app", and an unknown code or result source gives an empty string.
     */
    private String getWorkTypeText(int workTypeCode, String workType) {
        String workTypeText = "";
        if (workTypeCode == 1) {
            if ("paper".equals(workType)) {
                workTypeText = getString(R.string.paper_work);
            } else if ("app".equals(workType)) {
                workTypeText = getString(R.string.common_work);
            }
        } else if (workTypeCode == 2) {
            workTypeText = getString(R.string.lesson_work);
        } else if (workTypeCode == 3) {
            workTypeText = getString(R.string.topic_work);
        } else if (workTypeCode == 4) {
            workTypeText = getString(R.string.follow_work);
        } else if (workTypeCode == 5) {
            workTypeText = getString(R.string.read_work);
        } else if (workTypeCode == 6) {
            workTypeText = getString(R.string.preview_home_work);
        } else if (workTypeCode == 7) {
            workTypeText = getString(R.string.classroom_work);
        }
        return workTypeText;
    }

    @Override
    public void onClick(View v) {
        // The confirm button opens the subject chooser; the floating head view and the collection
        // header both open the same collection screen.
        switch (v.getId()) {
            case R.id.parent_title_confirm:
                showSubjectChooser();
                break;
            case R.id.view_head:
            case R.id.view_collection:
                openCollection();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts list headers too, so the item comes from the parent's adapter rather
        // than from TaskListAdapter directly; a null item is skipped.
        StudentTaskListInfo.OneTaskItem taskItem = (StudentTaskListInfo.OneTaskItem) parent.getAdapter().getItem(position);
        if (taskItem != null) {
            openTask(taskItem);
        }
    }

    /**
     * Builds one intent with the task's ids, state and the current child, then picks the target
     * screen. The finished value goes out under both status and isfinished, and the task id and
     * name under two keys each.
     */
    private void openTask(StudentTaskListInfo.OneTaskItem taskItem) {
        Intent intent = new Intent();
        intent.putExtra("task_id", taskItem.task_id);
        intent.putExtra("tasktype", taskItem.tasktype);//获取tasktype
        intent.putExtra("status", taskItem.finished);
        intent.putExtra("task_name", taskItem.resourcename);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("studentuid", child.cuid);
        intent.putExtra("tasktrackid", taskItem.id);
        intent.putExtra("isfinished", taskItem.finished);
        intent.putExtra("notified", taskItem.notified);

        // Any positive finished value goes to a result or confirm screen; 0 or below goes to a
        // preview screen.
        if (taskItem.finished > 0) {
            // State 3 goes to the parent confirm screen with NEW_TASK and CLEAR_TOP, checked
            // before the type, so it applies to every task type.
            if (taskItem.finished == 3) {
                intent.setClass(this, ParentConfirmAllTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (taskItem.tasktype == 4) {
                intent.setClass(this, FollowRecordingResultActivity.class);
            } else if (taskItem.tasktype == 5) {
                intent.setClass(this, DeaconResultActivity.class);
            } else {
                // Ordinary finished tasks open a collection screen, the paper one when result_from
                // is "paper" and the general one otherwise.
                intent.putExtra("resultFrom", taskItem.result_from);
                intent.putExtra("child", child);

                intent.putExtra("taskId", taskItem.task_id);
                intent.putExtra("taskName", taskItem.resourcename);
                if ("paper".equals(taskItem.result_from)) {
                    intent.setClass(this, OnePaperTaskCollectionActivity.class);
                } else {
                    intent.setClass(this, OneTaskCollectionActivity.class);
                }
            }
        } else {
            if (taskItem.tasktype == 5) {
                // Type 5 preview takes a LatestTaskItem built from this list row, copying only the
                // id, description and suggested time.
                ParentsHomeWorkInfo.LatestTaskItem content = new ParentsHomeWorkInfo.LatestTaskItem();
                content.task_id = taskItem.task_id;
                content.task__description = taskItem.task__description;
                content.task__suggestspendtime = taskItem.task__suggestspendtime;
                intent.putExtra("content", content);
                intent.setClass(this, DeaconPreViewActivity.class);
            } else if (taskItem.tasktype == 4) {
                intent.setClass(this, FollowRecordingPreviewActivity.class);
            } else {
                intent.setClass(this, HomePreViewActivity.class);
            }
        }

        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts paging from the first page and replaces the rows.
        taskListInput.lastid = 0;
        loadTaskList(taskListInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up sends the id of the last loaded row as the cursor; e.g. if the last row has id
        // 57 the request carries lastid 57 and the page is appended. An empty list gives 0, the
        // first page again.
        taskListInput.lastid = adapter.getLastId();
        loadTaskList(taskListInput, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The child must be resolved before loadSubjects, whose callback copies child.cuid into
        // both request inputs.
        child = getCurrentChild();
        loadSubjects();
    }

    /**
     * Loads the history for the chart. On success it rebuilds the label and entry lists, redraws
     * the chart and writes the summary line; a non-zero retcode only shows a toast and keeps the
     * previous chart.
     */
    private void loadHistory(ParentsSubjectHistoryInput input) {
        WebService.get().getParentsSubjectHistory(input.toMap()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<ParentsSubjectHistoryInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(getApplicationContext(), e);
            }

            @Override
            public void onNext(ParentsSubjectHistoryInfo historyInfo) {
                if (historyInfo.retcode != 0) {
                    ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                } else {
                    chartEntries.clear();
                    labels.clear();
                    List<ParentsSubjectHistoryInfo.HistoryItem> domainsList = historyInfo.data.items;
                    // The list is reversed in place, so the item the server sent last becomes x =
                    // 0 and the first one the rightmost point.
                    Collections.reverse(domainsList);
                    if (domainsList.size() > 0) {
                        for (int i = 0; i < domainsList.size(); i++) {
                            labels.add(ParentsUtils.formatSlashDate(domainsList.get(i).task__delivertime));
                            // x is the item index, so it doubles as the index into labels; y is
                            // the ratio times 100, e.g. 0.75 plots at 75.
                            chartEntries.add(new Entry(i, (float) (domainsList.get(i).correctratio) * 100));
                        }
                    }

                    setChartData(chartEntries, labels);
                    // The summary names the child, the number of history points and the subject
                    // name.
                    descView.setText(getString(R.string.chart_desc_bottom, child.getName(),
                            domainsList.size(), SubjectManagerFactory.get().getSubjectName(subjectId)));
                }
            }
        });
    }

    /**
     * Draws the given entries or clears the chart when there are none, which shows the no-data
     * text set in initChart. The labels list is captured by the axis formatter, so it must stay in
     * step with the entries.
     */
    private void setChartData(List<Entry> entries, final List<String> labels) {

        if (entries.size() > 0) {
            chart.setData(new LineData());
            chart.invalidate();
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {

                LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
                //这里会更新数据
                set1.setValues(entries);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                // A single dashed cubic line in the submit colour, with value labels, a drawable
                // fill under the curve and no crosshair lines.
                final LineDataSet set1;
                set1 = new LineDataSet(entries, "");

                set1.setLineWidth(0.5f);  //设置折线的粗细
                set1.setCircleRadius(1f); //设置折点的大小
                set1.setColor(ContextCompat.getColor(this, R.color.submit));  //折线的颜色

                /**
                 *  绘制虚线方式,如果不启用,则绘制连续折线
                 */
                set1.enableDashedLine(10f, 5f, 0f);
                set1.enableDashedHighlightLine(10f, 5f, 0f);

                set1.setCircleColor(ContextCompat.getColor(this, R.color.submit)); //折点的颜色
                set1.setHighLightColor(ContextCompat.getColor(this, R.color.submit));
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);  //绘制模式为 完全圆滑的折线
                set1.setValueTextSize(10f);   //每个数字的大小
                set1.setDrawValues(true);     //绘制单个数字
                set1.setValueTextColor(ContextCompat.getColor(this, R.color.submit)); // 每个数字颜色
                /**
                 * 阴影面积填充颜色
                 */
                set1.setDrawFilled(true);
                set1.setFillDrawable(getResources().getDrawable(R.drawable.bg_task_home_page));

                set1.setDrawVerticalHighlightIndicator(false);  //十字线,竖直
                set1.setDrawHorizontalHighlightIndicator(false);  //十字线, 水平


                set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                LineData data = new LineData(dataSets);
                // Turns an x value back into a date label by index, matching the x = i entries
                // built in loadHistory.
                chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        String label;
                        // With one point the first label is returned whatever value the axis asks
                        // about.
                        if (labels != null && labels.size() == 1) {
                            label = labels.get(0);
                        } else {
                            // The float is cast to an index, e.g. 2.0 with three labels returns
                            // labels.get(2).
                            label = labels.get((int) value);
                        }
                        return label;
                    }
                });
                chart.setData(data);
            }
            chart.invalidate();
            // The chart animates both axes over 2000 ms after each data change.
            chart.animateXY(2000, 2000);
        } else {
            // With no entries the chart data is cleared and the no-data text is shown.
            chart.clear();
        }
    }

    private void initChart() {
        chart.setNoDataText(getString(R.string.have_no_data));
        chart.setDescription(null);
        chart.setDrawBorders(false);
        chart.setBorderWidth(0.5f);
        // Touch is disabled, so the chart is display only and cannot be highlighted, zoomed or
        // dragged.
        chart.setTouchEnabled(false);
        chart.setHardwareAccelerationEnabled(false);
        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // Granularity keeps x labels on whole steps, so the formatter is asked for integer
        // positions that match label indexes.
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(Color.parseColor("#999999"));

        chart.getLegend().setEnabled(false);   //是否绘制 底部 小圆/矩形 label的Set
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // The left axis is fixed at 0 to 120, so a ratio of 1 (plotted at 100) sits below the top
        // edge; the right axis is hidden.
        leftAxis.setAxisMaximum(120f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawLimitLinesBehindData(true);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Resolves the child to show: the one saved as JSON in preferences if it is still among the
     * parent's children, otherwise the first child, otherwise an empty Children object.
     */
    private ParentsLoginResponse.Children getCurrentChild() {
        String childStr = PreferencesUtils.getString(this,
                PreferencesUtils.CURRENT_CHILD);
        ParentsLoginResponse.Children child;
        List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
        if (!TextUtils.isEmpty(childStr)) {
            Gson gson = new Gson();
            // The saved child is matched against the logged-in parent's list by cid only; if it
            // matches, the deserialized copy is returned rather than the list entry.
            child = gson.fromJson(childStr, ParentsLoginResponse.Children.class);
            if (children != null && children.size() > 0) {
                boolean exist = false;
                for (ParentsLoginResponse.Children child1 : children) {
                    if (child1.getCid() == child.getCid()) {
                        exist = true;
                        break;
                    }
                }
                // A saved child no longer in the list falls back to the first child.
                if (!exist) {
                    child = children.get(0);
                }
                return child;
            } else {
                // With a saved child but no children list, an empty Children object is returned,
                // not the saved one.
                return new ParentsLoginResponse.Children();
            }
        }
        // Nothing saved: the first child is used, or an empty object when the list is null or
        // empty.
        if (children != null && children.size() > 0) {
            child = children.get(0);
        } else {
            child = new ParentsLoginResponse.Children();
        }
        return child;
    }

    private void loadSubjects() {
        // Runs only when the subject manager delivers a non-null list; a null list leaves the
        // inputs as they were and starts neither load.
        SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer<List<SubjectNode>>() {
            @Override
            public void accept(List<SubjectNode> subjectNodes) {
                if (subjectNodes != null) {
                    // The subject picked in the chooser (here or on the home tab) is read back on
                    // every onResume; the first subject is the default while none is set.
                    subjectId = SubjectManagerFactory.get().getCurrentId(State.HOMEWORK);
                    if (subjectId <= 0 && !subjectNodes.isEmpty()) {
                        subjectId = subjectNodes.get(0).getId();
                    }
                    titleView.setText(SubjectManagerFactory.get().getSubjectName(subjectId));
                    // lastid is reset so the list reloads from the first page, and refresh true
                    // replaces any rows from the previous subject or child.
                    taskListInput.lastid = 0;
                    taskListInput.subjectid = subjectId;
                    taskListInput.studentuid = child.cuid;
                    loadTaskList(taskListInput, true);
                    // Both inputs get the current child here, since showSubjectChooser changes
                    // only the subject and reuses this student.
                    historyInput.studentuid = child.cuid;
                    historyInput.subjectid = subjectId;
                    loadHistory(historyInput);
                }
            }
        });
    }

    private void showSubjectChooser() {
        // The choice takes effect at once: both inputs get the new subject, the chart is reloaded
        // and the task list is replaced from its first page because refresh is true.
        new SubjectChooseDialogFragment().init(this, getSupportFragmentManager())
                .setMState(State.HOMEWORK).setClickListener(bean -> {
            // The lambda receives the chosen subject node; its id replaces subjectId before any
            // request is built.
            subjectId = bean.getId();
            taskListInput.lastid = 0;
            taskListInput.subjectid = subjectId;
            historyInput.subjectid = subjectId;
            titleView.setText(bean.getName());
            loadHistory(historyInput);
            loadTaskList(taskListInput, true);
        }).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // show the floating header once the list header views have scrolled away
        headView.setVisibility(firstVisibleItem >= 2 ? View.VISIBLE : View.INVISIBLE);
    }

    private void openCollection() {
        Intent intent = new Intent(this, OneSubCollectionActivity.class);
        intent.putExtra("child", child);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    /**
     * Adapter over one list that is cleared and appended in place; the list passed at construction
     * is the one kept. Rows are built with a ViewHolder cached in each view's tag.
     */
    private class TaskListAdapter extends BaseAdapter {

        private Context context;
        private List<StudentTaskListInfo.OneTaskItem> tasks;

        private TaskListAdapter(Context context, List<StudentTaskListInfo.OneTaskItem> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        /**
         * Paging cursor: the id of the last row, or 0 when there are no rows.
         */
        private long getLastId() {
            return tasks != null && tasks.size() > 0 ? tasks.get(tasks.size() - 1).id : 0;
        }

        /**
         * A null page changes nothing, even on refresh, so the old rows stay visible; otherwise
         * refresh clears first and the page is appended.
         */
        private void addTasks(List<StudentTaskListInfo.OneTaskItem> tasks, boolean refresh) {
            if (tasks == null) {
                return;
            } else if (refresh) {
                this.tasks.clear();
            }
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tasks == null ? 0 : tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks != null && position <= tasks.size() && position >= 0 ?
                    tasks.get(position) : new StudentTaskListInfo.OneTaskItem();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled view; its child views are
            // looked up once and kept in the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_stu_task_list, null);
                holder.tagView = (TextView) convertView.findViewById(R.id.tv_taskTag);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_taskName);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_finishTime);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_taskType);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_finishState);
                holder.redPointView = (ImageView) convertView.findViewById(R.id.iv_redPoint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are taken straight from the list by position; the ListView passes adapter
            // positions without the header offset.
            StudentTaskListInfo.OneTaskItem oneTaskItem = tasks.get(position);
            if (oneTaskItem != null) {
                // The tag shows only for rows whose deliver_ut is 3.
                holder.tagView.setVisibility(oneTaskItem.deliver_ut == 3 ? View.VISIBLE : View.GONE);
                holder.nameView.setText(oneTaskItem.resourcename);
                // The time shown is the delivery time, or the finish time when the delivery time
                // is empty.
                holder.timeView.setText(ParentsUtils.formatDateTimeMinute(!TextUtils.isEmpty(oneTaskItem.delivertime) ? oneTaskItem.delivertime : oneTaskItem.finishtime));
                holder.typeView.setText(getWorkTypeText(oneTaskItem.tasktype, oneTaskItem.result_from));
                holder.stateView.setText(getStateText(oneTaskItem.finished, oneTaskItem.correctratio));
                // States 1 and 2 share one colour; every other state, including 0 and 3, uses the
                // other.
                if (oneTaskItem.finished == 1 || oneTaskItem.finished == 2) {
                    holder.stateView.setTextColor(ContextCompat.getColor(TaskHomePageActivity.this, R.color.task_list_state_color));
                } else {
                    holder.stateView.setTextColor(ContextCompat.getColor(TaskHomePageActivity.this, R.color.parent_homework_popwindow_back));
                }

                // The red dot marks rows not yet notified and is hidden once notified is true.
                if (oneTaskItem.notified) {
                    holder.redPointView.setVisibility(View.GONE);
                } else {
                    holder.redPointView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private TextView tagView;
            private TextView nameView;
            private TextView timeView;
            private TextView typeView;
            private TextView stateView;
            private ImageView redPointView;
        }
    }
}
