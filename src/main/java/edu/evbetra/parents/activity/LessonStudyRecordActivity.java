/*
 * Lists a child's lesson task records for the student uid passed in the intent. The records are
 * fetched once from WebService with RxJava, run on the io scheduler and delivered on the main
 * thread. Results are appended to RecordAdapter, while an error or a non-zero retcode shows a
 * toast. Tapping a row opens CheckLessonStudyRecordActivity with that task's id, finished flag and
 * finish time plus the uid. Pull-to-refresh is disabled, so no load follows the first, and
 * onDestroy cancels the subscription if one exists.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ChildStudyLessonRecordInfo;
import edu.evbetra.parents.model.FetchChildStudyLessonInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LessonStudyRecordActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;

    private long studentUid;
    private RecordAdapter adapter;
    private FetchChildStudyLessonInput request;
    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    private Subscription recordsSubscription;

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from reaching the dialog, list and adapter of a
        // destroyed activity.
        if (recordsSubscription != null) {
            recordsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog, then subscribes. The request runs on Schedulers.io and the
     * callbacks run on the main thread, so they may touch views. Both onError and handleRecords
     * dismiss the dialog.
     */
    private void loadRecords(FetchChildStudyLessonInput data) {
        showProgressDialog(R.string.loading);
        recordsSubscription = WebService.get().getStudyLessonRecords(data.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChildStudyLessonRecordInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        listView.onRefreshComplete();
                    }

                    public void onNext(ChildStudyLessonRecordInfo response) {
                        handleRecords(response);

                    }

                    public void handleRecords(ChildStudyLessonRecordInfo response) {
                        dismissProgressDialog();
                        // A non-zero retcode counts as failure; records are appended only for code
                        // 0.
                        if (response.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        } else {
                            adapter.addTasks(response.tasktrack_list);
                            listView.onRefreshComplete();
                        }
                    }
                });
    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_lesson_study_record;
    }

    @Override
    protected void initData() {
        request = new FetchChildStudyLessonInput();
        // A missing student_uid extra gives 0. The request field takes an int, so the long is
        // cast, while studentUid keeps the long for the detail intent.
        studentUid = getIntent().getLongExtra("student_uid", 0L);
        request.student_uid = (int) studentUid;
    }

    /**
     * Reacts only to the title back image's id; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.parent_title_back_img:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row's TaskTrack comes from the adapter by click position and supplies the extras for
        // the detail screen.
        ChildStudyLessonRecordInfo.TaskTrack taskTrack = (ChildStudyLessonRecordInfo.TaskTrack) adapterView.getAdapter().getItem(position);
        if (taskTrack != null) {
            Intent checkLessonRecordIntent = new Intent(this, CheckLessonStudyRecordActivity.class);
            checkLessonRecordIntent.putExtra("task_id", taskTrack.task_id);
            checkLessonRecordIntent.putExtra("uid", studentUid);
            checkLessonRecordIntent.putExtra("finished", taskTrack.finished);
            checkLessonRecordIntent.putExtra("finish_time", taskTrack.finishtime);
            startActivity(checkLessonRecordIntent);
        }

    }

    /**
     * Both refresh callbacks are empty; the list is set to DISABLED mode in setContentView.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void setContentView() {
        // The adapter starts empty, so the empty view shows until records arrive.
        adapter = new RecordAdapter(this, new ArrayList<ChildStudyLessonRecordInfo.TaskTrack>());
        listView = (PullToRefreshListView) findViewById(R.id.record_view);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Inflated with no parent; setEmptyView attaches it to the list.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.default_empty_view_lesson_record, null);
        listView.setEmptyView(emptyView);
        // The only load this screen makes.
        loadRecords(request);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_publish_record);
        ImageView titleBack = (ImageView) findViewById(R.id.parent_title_back_img);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Holds the task list the activity passes in and grows it through addTasks.
     */
    private class RecordAdapter extends BaseAdapter {

        private Context context;
        private List<ChildStudyLessonRecordInfo.TaskTrack> tasks;

        private RecordAdapter(Context context, List<ChildStudyLessonRecordInfo.TaskTrack> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        /**
         * Appends to the existing rows without removing duplicates; a null list is ignored and
         * triggers no redraw.
         */
        public void addTasks(List<ChildStudyLessonRecordInfo.TaskTrack> tasks) {
            if (tasks != null) {
                this.tasks.addAll(tasks);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (tasks == null) {
                return 0;
            }
            return tasks.size();
        }

        @Override
        public Object getItem(int i) {
            // For a null list or a negative index this returns a new TaskTrack instead of null.
            if (tasks == null || i > tasks.size() || i < 0) {
                return new ChildStudyLessonRecordInfo.TaskTrack();
            }
            return tasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through a holder in the view tag. Every branch sets each changing text
         * and visibility, so a reused row keeps nothing from its previous task.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RecordItemHolder recordItemHolder;
            if (view == null) {
                recordItemHolder = new RecordItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_for_study_lesson_record, null);
                recordItemHolder.titleView = (TextView) view.findViewById(R.id.lesson_title);
                recordItemHolder.finishTimeView = (TextView) view.findViewById(R.id.finish_time);
                recordItemHolder.authorTypeView = (TextView) view.findViewById(R.id.author_type);
                recordItemHolder.scoreView = (TextView) view.findViewById(R.id.radio);
                recordItemHolder.viewCountView = (TextView) view.findViewById(R.id.view);
                recordItemHolder.notFinishedView = (TextView) view.findViewById(R.id.not_finish);
                view.setTag(recordItemHolder);
            } else {
                recordItemHolder = (RecordItemHolder) view.getTag();
            }
            ChildStudyLessonRecordInfo.TaskTrack task = tasks.get(i);
            if (task != null) {
                if (!TextUtils.isEmpty(task.lesson_name)) {
                    recordItemHolder.titleView.setText(task.lesson_name);
                } else {
                    // An empty or null lesson name clears the title, so a recycled row does not
                    // show the old one.
                    recordItemHolder.titleView.setText("");
                }
                // For finished tasks the row shows the finish time and the score. The score is
                // correctratio times 100, passed as a string, so 0.5 gives "50.0" to
                // formatRoundedNumber.
                if (task.finished != 0) {
                    recordItemHolder.finishTimeView.setText(getString(R.string.finish_time, ParentsUtils.formatDateTimeMinute(task.finishtime)));
                    recordItemHolder.scoreView.setText(ParentsUtils.formatRoundedNumber(task.correctratio * 100.0 + ""));
                    recordItemHolder.viewCountView.setVisibility(View.VISIBLE);
                    recordItemHolder.scoreView.setVisibility(View.VISIBLE);
                    recordItemHolder.notFinishedView.setVisibility(View.GONE);
                } else {
                    // Unfinished tasks show the publish time from delivertime and hide the score
                    // and view-count views.
                    recordItemHolder.finishTimeView.setText(getString(R.string.publish_time, ParentsUtils.formatDateTimeMinute(task.delivertime)));
                    recordItemHolder.notFinishedView.setVisibility(View.VISIBLE);
                    recordItemHolder.scoreView.setVisibility(View.GONE);
                    recordItemHolder.viewCountView.setVisibility(View.GONE);
                }
                // task_from is compared with the localized parent-publish string; any other value,
                // including null, gets the self-study label and styling.
                if (getString(R.string.parent_publish_lesson).equals(task.task_from)) {
                    recordItemHolder.authorTypeView.setText(R.string.parent_publish_lesson);
                    recordItemHolder.authorTypeView.setTextColor(ContextCompat.getColor(LessonStudyRecordActivity.this, R.color.lesson_parent_publish));
                    recordItemHolder.authorTypeView.setBackgroundResource(R.drawable.boder_parent_publish_lesson);
                } else {
                    recordItemHolder.authorTypeView.setText(R.string.child_study_self);
                    recordItemHolder.authorTypeView.setTextColor(ContextCompat.getColor(LessonStudyRecordActivity.this, R.color.lesson_child_study_self));
                    recordItemHolder.authorTypeView.setBackgroundResource(R.drawable.boder_child_study_self);
                }
            }
            return view;
        }


        private class RecordItemHolder {
            private TextView titleView;
            private TextView finishTimeView;
            private TextView authorTypeView;
            private TextView scoreView;
            private TextView viewCountView;
            private TextView notFinishedView;
        }
    }
}
