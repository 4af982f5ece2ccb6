/*
 * Shows one student's homework for one subject: a pull-to-refresh list of tasks under a header
 * with a line chart of correct ratios. onResume and pull-down fetch both the chart history and the
 * first page of tasks, and pull-up appends the next page of tasks. Both requests run on the io
 * scheduler and deliver results on the main thread, where they write the shared cursor fields that
 * the arrow buttons and paging send back as lastid. setContentView must run initViews before
 * readIntentExtras and bindListeners, because both use the views it assigns. Tapping a task opens
 * a result or preview screen chosen by its finished and tasktype values.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.parents.ParentSubjectDetailInfo;
import edu.evbetra.parents.model.parents.ParentSubjectDetailInput;
import edu.evbetra.parents.model.parents.ParentsHomeWorkInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectHistoryInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.LineChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectHomeworkActivity extends BaseActivity2 implements PullToRefreshBase.OnRefreshListener2{
    /**
     * Cursors sent as lastid: lastTaskId is the id of the last task appended and drives pull-up
     * paging. firstHistoryId and maxHistoryId hold the first and last ids of whichever list
     * response, history or tasks, arrived most recently; the left and right arrows send them.
     */
    private long subjectId, maxHistoryId, studentUid, firstHistoryId, lastTaskId;
    /**
     * studentPercent is recomputed on every item click, and classId is read once from the extras
     * and forwarded to TaskDetailActivity.
     */
    private int studentPercent, classId;
    private TaskListAdapter adapter;

    private ImageView leftArrow, rightArrow;
    private LineChartView lineChart;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private List<String> dateLabels;
    /**
     * Chart series, cleared and refilled by refreshChart, in the same order as dateLabels; values
     * are percentages kept to one decimal.
     */
    private List<Double> correctRatios, allCorrectRatios;
    private List<ParentsSubjectHistoryInfo.HistoryItem> historyItems;
    private String subjectName, childName;

    /**
     * Reformats a server timestamp, with or without milliseconds, into "yyyy-MM-dd HH:mm" when
     * type is 1 (list rows) and into "MM/dd" for any other type (chart labels). A null or empty
     * input returns null, and an unparsable one returns an empty string.
     */
    private String formatDate(String date, int type) {
        String d = "";
        // Both parsers and the output format use the default locale and time zone, so the text is
        // not shifted between zones. New instances are made on each call.
        SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf2;
        if (type == 1)
            sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        else
            sdf2 = new SimpleDateFormat("MM/dd");

        if (!TextUtils.isEmpty(date)) {
            // A dot is taken to mark fractional seconds, which chooses the parser. A
            // ParseException is swallowed and leaves d as the empty string.
            if (date.contains(".")) {
                try {
                    d = sdf2.format(sdff.parse(date));
                } catch (ParseException e) {
                }
            } else {
                try {
                    d = sdf2.format(sdf.parse(date));
                } catch (ParseException e) {
                }
            }
            return d;
        } else
            return null;
    }

    private void initViews() {
        // The chart header is inflated without a parent and added to the list, so it scrolls with
        // the tasks and takes a list position after the pull-to-refresh view's own header.
        View header = LayoutInflater.from(this).inflate(R.layout.head_subject_homework, null);
        ((TextView) header.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_subject_homework_show);
        // BOTH enables pull-down, which reloads everything, and pull-up, which loads the next
        // page; both callbacks come to this activity.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();
        leftArrow = (ImageView) header.findViewById(R.id.iv_head_subject_left);
        rightArrow = (ImageView) header.findViewById(R.id.iv_head_subject_right);
        lineChart = (LineChartView) header.findViewById(R.id.lcv_head_subject);
        // The chart lists are created once here and reused; refreshChart only clears and refills
        // them.
        dateLabels = new ArrayList<>();
        correctRatios = new ArrayList<>();
        allCorrectRatios = new ArrayList<>();
        listView.addHeaderView(header);
    }

    /**
     * Requests one page of tasks for subjectId starting after lastid, where 0 means the first
     * page. needClear true replaces the adapter's items and false appends them. Every outcome
     * calls onRefreshComplete so the pull indicator stops, and the progress dialog is dismissed in
     * both onNext and onError.
     */
    private void loadHomework(long lastid, final long studentuid, final boolean needClear) {
        showProgressDialog(R.string.loading);
        ParentSubjectDetailInput input = new ParentSubjectDetailInput();
        input.studentuid = studentuid;
        input.lastid = lastid;
        input.subjectid = subjectId;
        WebService.get()
                .getParentSubjectDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentSubjectDetailInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_parents_homework_failed);
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(ParentSubjectDetailInfo info) {
                        dismissProgressDialog();
                        // Only retcode 0 counts as success. Any other code shows the error toast
                        // and leaves the current list and cursors untouched.
                        if (info.retcode == 0) {
                            adapter.updateItems(info.retlist, needClear);
                            // The cursors are updated after the adapter, so the next pull-up
                            // resumes after the last task just shown.
                            updateLatestIds(info.retlist);
                            pullListView.onRefreshComplete();
                        } else {
                            if (info.retcode == 2) {
                                ToastUtils.showToast(getApplicationContext(), R.string.fetch_parents_homework_error);
                                pullListView.onRefreshComplete();
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.fetch_parents_homework_error);
                                pullListView.onRefreshComplete();
                            }
                        }
                    }
                });
    }

    /**
     * Requests chart history around lastid in a direction. The left arrow sends firstHistoryId
     * with 0, and the right arrow and the reloads send 1, the reloads with lastid 0. On success
     * historyItems is replaced, not appended, the chart is redrawn and the history cursors move.
     * No progress dialog is shown for this request.
     */
    private void loadHistory(long lastid, int direction, final long studentuid) {
        ParentsSubjectHistoryInput input = new ParentsSubjectHistoryInput();
        input.studentuid = studentuid;
        input.subjectid = subjectId;
        input.direction = direction;
        input.lastid = lastid;
        WebService.get()
                .getParentsSubjectHistory(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentsSubjectHistoryInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.history_parents_homework_failed);
                    }

                    @Override
                    public void onNext(ParentsSubjectHistoryInfo info) {
                        if (info.retcode == 0) {
                            historyItems = info.data.items;
                            refreshChart();
                            // maxHistoryId moves only when at least two items arrive, while
                            // firstHistoryId moves for any non-empty response.
                            if (historyItems.size() > 1)
                                maxHistoryId = historyItems.get(historyItems.size() - 1).id;
                            if (historyItems != null && historyItems.size() > 0)
                                firstHistoryId = historyItems.get(0).id;
                            pullListView.onRefreshComplete();
                        } else
                            ToastUtils.showToast(getApplicationContext(), R.string.history_parents_homework_failed);

                    }
                });
    }

    /**
     * Sets maxHistoryId and lastTaskId to the last task's id and firstHistoryId to the first
     * task's id. An empty page leaves all three unchanged, so a final empty pull-up keeps the
     * paging cursor where it was.
     */
    private void updateLatestIds(List<ParentsHomeWorkInfo.LatestTaskItem> latestTasks) {
        if (latestTasks.size() >= 1) {
            maxHistoryId = latestTasks.get(latestTasks.size() - 1).id;
            lastTaskId = latestTasks.get(latestTasks.size() - 1).id;
        }
        if (latestTasks.size() != 0)
            firstHistoryId = latestTasks.get(0).id;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_subject_homework;
    }

    /**
     * Left empty: views and extras are set up in setContentView, and data loads in onResume.
     */
    @Override
    protected void initData() {

    }

    /**
     * Expects non-null extras. Missing numeric keys read as 0, which then goes into every request
     * as studentuid or subjectid.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        historyItems = new ArrayList<>();
        classId = bundle.getInt("cid");
        studentUid = bundle.getLong("studentuid");
        subjectId = bundle.getLong("subject_id");
        subjectName = bundle.getString("name");
        childName = bundle.getString("child_name");

        // The adapter owns this new list and mutates it in place through updateItems.
        adapter = new TaskListAdapter(new ArrayList<ParentsHomeWorkInfo.LatestTaskItem>(), this);
        ((TextView) findViewById(R.id.parent_title_content)).setText(getString(R.string.subject_homework, subjectName));
        pullListView.setAdapter(adapter);
    }

    private void bindListeners() {
        // Each arrow click requests the neighbouring page of history and shows the opposite arrow.
        // refreshChart runs at once with the current historyItems, and the response redraws the
        // chart again when it arrives.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory(firstHistoryId, 0, studentUid);
                refreshChart();
                rightArrow.setVisibility(View.VISIBLE);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory(maxHistoryId, 1, studentUid);
                refreshChart();
                leftArrow.setVisibility(View.VISIBLE);
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // positions 0 and 1 are the pull-to-refresh header and the chart header
                if (position >= 2) {
                    // With the two headers ahead of the tasks, the position is read through the
                    // wrapping adapter given by the list, not through TaskListAdapter directly.
                    ParentsHomeWorkInfo.LatestTaskItem item = (ParentsHomeWorkInfo.LatestTaskItem) parent.getAdapter().getItem(position);
                    long puid = MainConstants.getParentInfo().puid;
                    // parentsalreadyseen is read as a JSON array of parent ids. flag is true when
                    // the logged-in parent's puid is among them, and malformed JSON leaves it
                    // false.
                    String alreadySeens = item.parentsalreadyseen;

                    boolean isLooked = false;
                    try {
                        JSONArray jsonArray = new JSONArray(alreadySeens);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (puid == jsonArray.getLong(i)) {
                                isLooked = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Several values go out under two keys each: the id as "id" and "tasktrackid",
                    // the name as "title" and "task_name", and finished as "status" and
                    // "isfinished".
                    intent.putExtra("id", item.id);
                    intent.putExtra("rid", item.task__relatedresourceid);
                    intent.putExtra("tasktype", item.tasktype);
                    intent.putExtra("status", item.finished);
                    intent.putExtra("title", item.resourcename);
                    intent.putExtra("subject_id", subjectId);
                    intent.putExtra("studentuid", studentUid);
                    intent.putExtra("flag", isLooked);
                    intent.putExtra("tasktrackid", item.id);
                    intent.putExtra("suggest_time", item.task__suggestspendtime);
                    intent.putExtra("isfinished", item.finished);
                    intent.putExtra("task_name", item.resourcename);
                    intent.putExtra("task_id", item.task_id);

                    // finished above 0 leads to a result screen and otherwise to a preview.
                    // tasktype 4 and 5 have their own screens in both cases, and every other type
                    // goes to TaskDetailActivity, which also gets "from", "child_name" and "cid",
                    // or to HomePreViewActivity. Only DeaconPreViewActivity receives the whole
                    // item as "content".
                    if (item.finished > 0) {
                        if (item.tasktype == 4) {
                            intent.setClass(SubjectHomeworkActivity.this, FollowRecordingResultActivity.class);
                        } else if (item.tasktype == 5) {
                            intent.setClass(SubjectHomeworkActivity.this, DeaconResultActivity.class);
                        } else {
                            intent.putExtra("from", item.result_from);
                            intent.putExtra("child_name", childName);
                            intent.putExtra("cid", classId);
                            intent.setClass(SubjectHomeworkActivity.this, TaskDetailActivity.class);
                        }
                    } else {
                        if (item.tasktype == 5) {
                            intent.putExtra("content", item);
                            intent.setClass(SubjectHomeworkActivity.this, DeaconPreViewActivity.class);
                        } else if (item.tasktype == 4) {
                            intent.setClass(SubjectHomeworkActivity.this, FollowRecordingPreviewActivity.class);
                        } else {
                            intent.setClass(SubjectHomeworkActivity.this, HomePreViewActivity.class);
                        }
                    }
                    // studentPercent is truncated, not rounded, for example 7 correct and 2 wrong
                    // gives 77. An empty summary or a zero total sends 0.
                    if (item.summary != null) {
                        // The field is reset on each click so an earlier task's value never
                        // carries over. optInt gives 0 for a missing key, so a summary with only
                        // "correct" yields 100.
                        studentPercent = 0;
                        if (!TextUtils.isEmpty(item.summary)) {
                            try {
                                JSONObject jb = new JSONObject(item.summary);
                                int wrong = jb.optInt("wrong");
                                int correct = jb.optInt("correct");
                                if (correct + wrong != 0)
                                    studentPercent = (int) ((float) correct / (wrong + correct) * 100);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.putExtra("studentPercents", studentPercent);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds all three series from historyItems in reverse, so the chart reads in the opposite
     * order to the response. Each ratio is scaled by 100 and rounded to one decimal, for example
     * 0.8567 becomes 85.67, is formatted as "85.7" and is stored as 85.7.
     */
    private void refreshChart() {
        dateLabels.clear();
        correctRatios.clear();
        allCorrectRatios.clear();
        for (int i = historyItems.size() - 1; i >= 0; i--) {
            // US symbols keep the decimal separator a dot. In a locale that uses a comma, the
            // formatted text would not parse back through Double.parseDouble.
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String correctRatio = df.format(historyItems.get(i).correctratio * 100.0);
            correctRatios.add(Double.parseDouble(correctRatio));

            String allCorrectRatio = df.format(historyItems.get(i).allcorrectratio * 100.0);
            allCorrectRatios.add(Double.parseDouble(allCorrectRatio));

            // Labels use the short "MM/dd" form, and a missing timestamp yields a null label.
            dateLabels.add(formatDate(historyItems.get(i).task__delivertime, 0));
        }
        lineChart.setData(dateLabels, correctRatios, allCorrectRatios);
    }

    @Override
    protected void setContentView() {
        // The order matters: readIntentExtras sets the adapter on pullListView, and bindListeners
        // attaches to the arrows, all of which initViews assigns.
        initViews();
        readIntentExtras();
        bindListeners();
    }

    @Override
    protected void setHeader() {
        // This screen has no confirm action, and the back image just closes the activity.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // History is cleared before both reloads from cursor 0. The task list is replaced through
        // needClear true, not appended.
        historyItems.clear();
        loadHistory(0, 1, studentUid);
        loadHomework(0, studentUid, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Appends the page after the last loaded task; the chart history is not reloaded.
        loadHomework(lastTaskId, studentUid, false);
    }

    @Override
    protected void onResume() {
        // Reloads both history and the first page each time the screen returns to the foreground,
        // so changes made in the detail screens appear. The task list is replaced each time.
        super.onResume();
        loadHistory(0, 1, studentUid);
        loadHomework(0, studentUid, true);
    }

    /**
     * Backs the task list with a mutable list it owns; the activity changes it only through
     * updateItems.
     */
    public class TaskListAdapter extends BaseAdapter {

        private Context context;
        private List<ParentsHomeWorkInfo.LatestTaskItem> items;

        public TaskListAdapter(List<ParentsHomeWorkInfo.LatestTaskItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        /**
         * A null list is ignored without a redraw. Otherwise the items replace or follow the
         * current ones, and notifyDataSetChanged refreshes the rows.
         */
        public void updateItems(List<ParentsHomeWorkInfo.LatestTaskItem> items, boolean isClearData) {
            if (items != null) {
                if (isClearData) {
                    this.items.clear();
                    this.items.addAll(items);
                } else {
                    this.items.addAll(items);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // For a null list or a negative position, returns a new empty item instead of failing.
            return items == null || position > items.size() || position < 0 ? new ParentsHomeWorkInfo.LatestTaskItem() : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_subject_task_list, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_type);
                holder.taskName = (TextView) convertView.findViewById(R.id.task_name);
                holder.taskTime = (TextView) convertView.findViewById(R.id.task_time);
                holder.urgingIcon = (ImageView) convertView.findViewById(R.id.img_urging);
                holder.taskState = (TextView) convertView.findViewById(R.id.task_state);

                holder.radioView = convertView.findViewById(R.id.view_radio);
                holder.radioText = (TextView) convertView.findViewById(R.id.task_radio);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            ParentsHomeWorkInfo.LatestTaskItem item = items.get(position);
            if (item != null) {
                if (item.tasktype == 1) {
                    // For tasktype 1, a result_from of "paper" selects a different icon from other
                    // sources.
                    if ("paper".equals(item.result_from))
                        holder.typeIcon.setImageResource(R.drawable.icon_homework_blue);
                    else
                        holder.typeIcon.setImageResource(R.drawable.icon_commen_homework_blue);
                } else if (item.tasktype == 2 || item.tasktype == 3) {
                    holder.typeIcon.setImageResource(R.drawable.icon_lesson_blue);
                } else if (item.tasktype == 5 || item.tasktype == 4) {
                    holder.typeIcon.setImageResource(R.drawable.icon_read_blue);
                } else if (item.tasktype == 6) {
                    holder.typeIcon.setImageResource(R.drawable.icon_prep_work_blue);
                }

                holder.taskName.setText(item.resourcename);
                holder.taskName.getPaint().setFakeBoldText(true);
                holder.taskTime.setText(formatDate(item.task__delivertime, 1));
                if (item.ishastenning == 0) {
                    holder.urgingIcon.setVisibility(View.GONE);
                } else {
                    holder.urgingIcon.setVisibility(View.VISIBLE);
                }

                // finished 1 shows the correct ratio scaled to a percentage and hides the state
                // text. 0, 3 and any other value hide the ratio and show one of three status
                // strings, each with its own color.
                if (item.finished == 1) {
                    holder.taskState.setVisibility(View.GONE);
                    holder.radioView.setVisibility(View.VISIBLE);
                    holder.radioText
                            .setText(ParentsUtils
                                    .formatRoundedNumber(String.valueOf(item.correctratio * 100.0)));
                } else {
                    holder.taskState.setVisibility(View.VISIBLE);
                    holder.radioView.setVisibility(View.GONE);
                    if (item.finished == 0) {
                        holder.taskState.setText(R.string.wait_for_finish);
                        holder.taskState.setTextColor(ContextCompat.getColor(SubjectHomeworkActivity.this, R.color.task_not_finished));
                    } else if (item.finished == 3) {
                        holder.taskState.setText(R.string.wait_parent_check);
                        holder.taskState.setTextColor(ContextCompat.getColor(SubjectHomeworkActivity.this, R.color.class_invition_text));
                    } else {
                        holder.taskState.setText(R.string.parent_homework_wait_check);
                        holder.taskState.setTextColor(ContextCompat.getColor(SubjectHomeworkActivity.this, R.color.class_invition_text));
                    }
                }
            }

            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            private ImageView typeIcon, urgingIcon;
            private TextView taskName, taskTime, taskState, radioText;
            private View radioView;
        }
    }
}
