/*
 * Shows a parent the homework of one selected child, grouped by course in a pull-to-refresh list.
 * Each course row holds a nested list of its latest tasks. initData reads the stored current child
 * and creates the course list. setContentView binds that same list to CourseAdapter. Each onResume
 * picks the child again, then loadHomework fetches courses on an IO thread and refills the shared
 * list on the main thread. Taps on a course open a subject page, and taps on a task open a preview
 * or result screen chosen by the task's type and finished state.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.parents.ParentsHomeWorkInfo;
import edu.evbetra.parents.model.parents.ParentsHomeworkInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentsHomeworkActivity extends BaseActivity2 implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Shared by reference with CourseAdapter, so it must be refilled in place and never reassigned
     * after the adapter is built.
     */
    private List<ParentsHomeWorkInfo.CourseItem> courses;
    private PullToRefreshListView homeworkListView;
    /**
     * The child whose homework is shown. onResume sets it on every resume; with no children it
     * becomes an empty placeholder object rather than null.
     */
    private ParentsLoginResponse.Children selectedChild;
    private CourseAdapter courseAdapter;
    private SimpleDraweeView childIconView;
    private TextView childNameView;

    /**
     * Converts a timestamp such as the pattern yyyy-MM-dd'T'HH:mm:ss.SSS into a year-month-day,
     * hour:minute display form. Null or empty input returns null, and input that fails to parse
     * returns an empty string. The formatters are built on each call because SimpleDateFormat
     * instances keep mutable parse state.
     */
    private String formatTime(String time) {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String pushTime = null;
        if (!TextUtils.isEmpty(time)) {
            pushTime = "";
            try {
                pushTime = toFormat.format(fromFormat.parse(time));
            } catch (Exception ex) {
                //nothing to do
            }
        }
        return pushTime;
    }

    /**
     * Cycles four card backgrounds by row position. For example, index 5 gives 5 % 4 = 1, the
     * second image, so rows 1, 5 and 9 share a look. A result of 0 means no case matched.
     */
    public int backgroundForIndex(int index) {
        int rid = 0;
        switch (index % 4) {
            case 0:
                rid = R.drawable.img_teacher_first;
                break;
            case 1:
                rid = R.drawable.img_teacher_second;
                break;
            case 2:
                rid = R.drawable.img_teacher_third;
                break;
            case 3:
                rid = R.drawable.img_teacher_fourth;
                break;
        }
        return rid;
    }

    /**
     * Offered when the parent has no linked child. Confirm opens AddChildActivity; when the parent
     * comes back, onResume reruns and picks up the new child list.
     */
    private void showNoChildDialog() {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setMessage(R.string.parents_have_no_child);
        builder.setNegativeButton(R.string.parents_attach_child_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.parents_attach_child_confirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(ParentsHomeworkActivity.this,
                                AddChildActivity.class);
                        startActivity(intent);
                        dialogInterface.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Requires selectedChild to be non-null, since its cuid becomes the studentuid request
     * parameter. onResume assigns it in both of its branches before any call.
     */
    private void loadHomework() {
        showProgressDialog(R.string.loading);
        ParentsHomeworkInput input = new ParentsHomeworkInput();
        input.studentuid = selectedChild.cuid;
        WebService.get().getParentsHomeWork(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentsHomeWorkInfo>() {
                    @Override
                    public void onCompleted() {
                        // Both the completion and error paths dismiss the progress dialog and end
                        // the pull-to-refresh spinner. Either one may end a request, so neither
                        // can drop this cleanup.
                        dismissProgressDialog();
                        homeworkListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        homeworkListView.onRefreshComplete();
                        ParentsUtils.showNetworkFail(getApplicationContext());
                    }

                    @Override
                    public void onNext(ParentsHomeWorkInfo info) {
                        // A non-zero retcode means the server rejected the request. The old
                        // courses stay on screen and only a toast is shown.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(
                                    getApplicationContext(),
                                    R.string.fetch_parents_homework_failed);
                        } else {
                            // Clears and refills the list object the adapter already holds, then
                            // notifies it. Assigning a new list here would leave the adapter
                            // drawing the old one.
                            courses.clear();
                            courses.addAll(info.retlist);
                            courseAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void setHeader() {
        ((TextView) findViewById(R.id.parent_title_content)).setText(getString(R.string.homework));
        findViewById(R.id.parent_title_back_img).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
    }

    @Override
    protected void setContentView() {
        // The list is reached here through the header views looked up just above it.
        childNameView=(TextView)findViewById(R.id.child_name);
        childIconView = (SimpleDraweeView) findViewById(R.id.child_icon);
        homeworkListView = (PullToRefreshListView) findViewById(R.id.lv_parents_homework_show);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        homeworkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        homeworkListView.setOnRefreshListener(this);
        // courses must already exist here, because the adapter keeps this exact reference for
        // every later refresh.
        courseAdapter = new CourseAdapter(courses, this);
        homeworkListView.setAdapter(courseAdapter);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parents_homework;
    }

    @Override
    protected void initData() {
        String child = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
        if (!TextUtils.isEmpty(child)) {
            Gson gson = new Gson();
            selectedChild = gson.fromJson(child, ParentsLoginResponse.Children.class);
        } else {
            selectedChild = null;
        }
        // Created here so setContentView can hand this list to the adapter and loadHomework can
        // refill it.
        courses = new ArrayList<>();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadHomework();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Runs on each return to this screen, so adding or removing a child elsewhere shows up here.
     * Each run also reloads homework.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<ParentsLoginResponse.Children> children =
                MainConstants.getParentInfo().getChildren();
        if (children == null || children.size() == 0) {
            // A blank placeholder replaces any earlier child, the list is emptied and the avatar
            // is cleared. A pull-down refresh after this requests homework with the placeholder's
            // cuid.
            selectedChild=new ParentsLoginResponse.Children();
            courses.clear();
            courseAdapter.notifyDataSetChanged();
            childIconView.setImageURI(Uri.EMPTY);
            showNoChildDialog();
        } else {
            // With exactly one child, that child is always stored as current, replacing any older
            // stored choice. With several, the stored choice decides, or the first child when none
            // is stored.
            if(children.size()==1){
                PreferencesUtils.putString(this,PreferencesUtils.CURRENT_CHILD,
                        new Gson().toJson(children.get(0)));
            }
            //选择默认孩子
            String child = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(child)) {
                selectedChild = new Gson().fromJson(child,
                        ParentsLoginResponse.Children.class);
            } else {
                selectedChild = children.get(0);
            }
            // The avatar and name come from the chosen child, whether it came from preferences or
            // was the first in the list.
            childIconView.setImageURI(Uri.parse(selectedChild.getChildavatar()));
            childNameView.setText(selectedChild.getName());
            loadHomework();
        }
    }

    /**
     * Draws one card per course. Each card embeds an InnerListView of that course's latest tasks,
     * driven by a fresh LatestTaskAdapter on every bind.
     */
    private class CourseAdapter extends BaseAdapter {
        private Context context;
        private List<ParentsHomeWorkInfo.CourseItem> courses;

        private CourseAdapter(List<ParentsHomeWorkInfo.CourseItem> courses, Context context) {
            this.courses = courses;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return courses == null ? 0 : courses.size();
        }

        /**
         * Picks the target screen from finished and tasktype. Finished (finished > 0): type 4 goes
         * to the follow-recording result, type 5 to the deacon result, and other types to
         * TaskDetailActivity with extra child fields. Unfinished: type 5 gets the whole task item
         * as "content" for the deacon preview, type 4 goes to the follow-recording preview, and
         * the rest go to HomePreViewActivity. For example, finished 3 with tasktype 1 opens
         * TaskDetailActivity. Several extras repeat the same value under two keys, such as id and
         * tasktrackid, title and task_name, status and isfinished.
         */
        private void openTask(ParentsHomeWorkInfo.LatestTaskItem taskItem, boolean flag, long subject_id) {
            Intent intent = new Intent();
            intent.putExtra("id", taskItem.id);
            intent.putExtra("rid", taskItem.task__relatedresourceid);
            intent.putExtra("tasktype", taskItem.tasktype);
            intent.putExtra("status", taskItem.finished);
            intent.putExtra("title", taskItem.resourcename);
            intent.putExtra("subject_id", subject_id);
            intent.putExtra("studentuid", selectedChild.cuid);
            intent.putExtra("flag", flag);
            intent.putExtra("tasktrackid", taskItem.id);
            intent.putExtra("task_id", taskItem.task_id);
            intent.putExtra("suggest_time", taskItem.task__suggestspendtime);
            intent.putExtra("task_name", taskItem.resourcename);
            intent.putExtra("isfinished", taskItem.finished);
            if (taskItem.finished > 0) {//已完成
                if (taskItem.tasktype == 4) {
                    intent.setClass(context, FollowRecordingResultActivity.class);
                } else if (taskItem.tasktype == 5) {
                    intent.setClass(context, DeaconResultActivity.class);
                } else {
                    intent.putExtra("from", taskItem.result_from);
                    intent.putExtra("child_name", selectedChild.getName());
                    intent.putExtra("cid", selectedChild.getCid());
                    intent.setClass(context, TaskDetailActivity.class);
                }
            } else {
                if (taskItem.tasktype == 5) {//解说
                    intent.putExtra("content", taskItem);
                    intent.setClass(context, DeaconPreViewActivity.class);
                } else if (taskItem.tasktype == 4) {
                    intent.setClass(context, FollowRecordingPreviewActivity.class);
                } else {
                    intent.setClass(context, HomePreViewActivity.class);
                }
            }
            context.startActivity(intent);
        }

        /**
         * seen is read as a JSON array of numeric ids. The result is true only when the logged-in
         * parent's puid is among them; for "[12,34]" with puid 34, the loop stops at index 1 and
         * returns true. Text that does not parse as a JSON array of numbers is logged and treated
         * as not seen.
         */
        private boolean hasParentSeen(String seen) {
            boolean isSeen = false;
            long uid = MainConstants.getParentInfo().puid;
            try {
                JSONArray array = new JSONArray(seen);
                for (int i = 0; i < array.length(); i++) {
                    long temp = array.getLong(i);
                    if (uid == temp) {
                        isSeen = true;
                        break;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return isSeen;
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range or missing data yields an empty CourseItem instead of an exception;
            // getView itself reads the list directly.
            return courses == null || i >= courses.size() || i < 0 ? new ParentsHomeWorkInfo.CourseItem() : courses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Stores the row position when the row is bound and looks the course up again at click
         * time. The subject page therefore gets whatever course sits at that position when the tap
         * happens.
         */
        private class MoreClickListener implements View.OnClickListener {
            private int position;

            private MoreClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                ParentsHomeWorkInfo.CourseItem course = courses.get(position);
                if (course != null) {
                    Intent intent = new Intent(context, SubjectHomeworkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putLong("subject_id", course.id);
                    bundle.putLong("studentuid", selectedChild.cuid);
                    bundle.putString("childPath", selectedChild.getChildavatar());
                    bundle.putString("name", course.name);
                    bundle.putString("child_name", selectedChild.getName());
                    // The child's cid is narrowed to int for this bundle, unlike openTask, which
                    // passes it unconverted.
                    bundle.putInt("cid", (int) selectedChild.getCid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CourseViewHolder holder;
            // Inflates and caches the child views only for a new row. A recycled row reuses its
            // holder from the tag, so every field below must be set again on each bind.
            if (view == null) {
                holder = new CourseViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_homework_one_teacher, null);
                holder.moreView = view.findViewById(R.id.check_more);
                holder.containerView = view.findViewById(R.id.container);
                holder.subjectNameView = (TextView) view.findViewById(R.id.subject_name);
                holder.teacherNameView = (TextView) view.findViewById(R.id.teacher_name);
                holder.childPercentView = (TextView) view.findViewById(R.id.child_percent);
                holder.classPercentView = (TextView) view.findViewById(R.id.class_percent);
                holder.taskListView = (InnerListView) view.findViewById(R.id.lv_item_homework1_content);
                view.setTag(holder);
            } else {
                holder = (CourseViewHolder) view.getTag();
            }
            final ParentsHomeWorkInfo.CourseItem course = courses.get(i);
            if (course != null) {
                holder.subjectNameView.setText(course.name);
                // Ratios are scaled to percentages before formatting; a student_ratio of 0.85
                // becomes the string "85.0" passed to formatRoundedNumber.
                holder.childPercentView.setText(
                        ParentsUtils.formatRoundedNumber(String.valueOf(course.student_ratio * 100.0)));
                holder.classPercentView.setText(
                        ParentsUtils.formatRoundedNumber(String.valueOf(course.class_ratio * 100.0)));
                holder.teacherNameView.setText(course.teacher_name);
                // The "more" view and the whole card container both open the same subject page for
                // this row.
                holder.moreView.setOnClickListener(new MoreClickListener(i));
                holder.containerView.setBackgroundResource(backgroundForIndex(i));
                holder.containerView.setOnClickListener(new MoreClickListener(i));
                List<ParentsHomeWorkInfo.LatestTaskItem> tasks = course.latesttasks;
                // A new adapter per bind keeps a recycled card from showing the task list of the
                // course it held before.
                LatestTaskAdapter taskAdapter = new LatestTaskAdapter(tasks, context);
                holder.taskListView.setAdapter(taskAdapter);
                holder.taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position here indexes the inner task list, so it picks a task within
                        // this course, not a course.
                        ParentsHomeWorkInfo.LatestTaskItem taskItem = course.latesttasks.get(position);
                        boolean flag = hasParentSeen(taskItem.parentsalreadyseen);
                        openTask(taskItem, flag, course.id);
                    }
                });
            }
            return view;
        }

        private class CourseViewHolder {
            private TextView subjectNameView;
            private TextView teacherNameView;
            private TextView childPercentView;
            private TextView classPercentView;
            private InnerListView taskListView;
            private View moreView;
            private View containerView;
        }
    }

    /**
     * Draws one row per task inside a course card. The rows show a type icon, completion state, an
     * urge marker and the delivery time.
     */
    private class LatestTaskAdapter extends BaseAdapter {
        private Context context;
        private List<ParentsHomeWorkInfo.LatestTaskItem> tasks;

        private LatestTaskAdapter(List<ParentsHomeWorkInfo.LatestTaskItem> tasks, Context context) {
            this.tasks = tasks;
            this.context = context;
        }

        @Override
        public int getCount() {
            return tasks == null ? 0 : tasks.size();
        }

        @Override
        public Object getItem(int i) {
            // Like CourseAdapter.getItem, out-of-range input gives an empty LatestTaskItem rather
            // than throwing.
            return tasks == null || i >= tasks.size() || i < 0 ? new ParentsHomeWorkInfo.LatestTaskItem() : tasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskViewHolder holder;
            if (view == null) {
                holder = new TaskViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_for_homework_inner, null);
                holder.taskNameView = (TextView) view.findViewById(R.id.task_name);
                holder.publishTimeView = (TextView) view.findViewById(R.id.publish_time);
                holder.correctPercentView = (TextView) view.findViewById(R.id.correct_percent);
                holder.taskTypeIcon = (ImageView) view.findViewById(R.id.img_type);
                holder.notFinishedView = (TextView) view.findViewById(R.id.not_finish);
                holder.urgingIcon = (ImageView) view.findViewById(R.id.img_urging);
                holder.infoView = view.findViewById(R.id.view_info);
                view.setTag(holder);
            } else {
                holder = (TaskViewHolder) view.getTag();
            }
            ParentsHomeWorkInfo.LatestTaskItem task = tasks.get(i);
            if (task != null) {
                holder.taskNameView.setText(task.resourcename);
                // Type 1 uses a paper icon when result_from is "paper", else the common homework
                // icon. Types 2 and 3 share the lesson icon, types 4 and 5 share the deacon icon,
                // and type 6 uses the preparation icon.
                if (task.tasktype == 1) {//作业
                    if ("paper".equals(task.result_from)) {
                        holder.taskTypeIcon.setImageResource(R.drawable.icon_paper_homework);
                    } else {
                        holder.taskTypeIcon.setImageResource(R.drawable.icon_homework_commen);
                    }
                } else if (task.tasktype == 2 || task.tasktype == 3) {//听课
                    holder.taskTypeIcon.setImageResource(R.drawable.img_for_lesson);
                } else if (task.tasktype == 5 || task.tasktype == 4) {//解说
                    holder.taskTypeIcon.setImageResource(R.drawable.img_for_deacon);
                } else if (task.tasktype == 6) {//预习作业
                    holder.taskTypeIcon.setImageResource(R.drawable.icon_prep_work_gray);
                }
                // Only finished == 1 shows the score block, with correctratio times 100 passed to
                // formatRoundedPercent. Other values show a status label instead: 0 means waiting
                // to finish, 3 means waiting for parent check, and any other value, such as 2,
                // uses the general waiting-check text. openTask treats every value above 0 as
                // finished, so 2 and 3 still open result screens.
                if (task.finished == 1) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.notFinishedView.setVisibility(View.GONE);
                    holder.correctPercentView.setText(
                            ParentsUtils.formatRoundedPercent(String.valueOf(task.correctratio * 100.0)));
                } else {
                    holder.notFinishedView.setVisibility(View.VISIBLE);
                    holder.infoView.setVisibility(View.GONE);
                    if (task.finished == 0) {
                        holder.notFinishedView.setText(R.string.wait_for_finish);
                        holder.notFinishedView.setTextColor(ContextCompat.getColor(ParentsHomeworkActivity.this,
                                R.color.task_not_finished));
                    } else if (task.finished == 3) {
                        holder.notFinishedView.setText(R.string.wait_parent_check);
                        holder.notFinishedView.setTextColor(ContextCompat.getColor(ParentsHomeworkActivity.this,
                                R.color.class_invition_text));
                    } else {
                        holder.notFinishedView.setText(R.string.parent_homework_wait_check);
                        holder.notFinishedView.setTextColor(ContextCompat.getColor(ParentsHomeworkActivity.this,
                                R.color.class_invition_text));
                    }
                }
                // Any non-zero ishastenning shows the urge icon. Both branches set the visibility
                // so a recycled row never keeps the previous task's state.
                if (task.ishastenning == 0) {
                    holder.urgingIcon.setVisibility(View.GONE);
                } else {
                    holder.urgingIcon.setVisibility(View.VISIBLE);
                }
                // An empty delivery time makes formatTime return null, and a time that fails to
                // parse makes it return an empty string.
                holder.publishTimeView.setText(formatTime(task.task__delivertime));
            }
            return view;
        }

        private class TaskViewHolder {
            private TextView taskNameView;
            private TextView publishTimeView;
            private ImageView taskTypeIcon;
            private TextView correctPercentView;
            private TextView notFinishedView;
            private View infoView;
            private ImageView urgingIcon;
        }
    }
}
