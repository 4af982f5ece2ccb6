/*
 * Shows the result page of one finished task for a child and lets the parent act on it. The task
 * detail arrives ready-made in the fragment arguments under "FORWARD_DATA" and is not fetched
 * here. initArgs stores the ids, that detail and the chosen child, and initViews then fills the
 * summary, time, analysis, weak-point and chapter sections from it, so initArgs must run first.
 * Two network calls start from clicks: the weak-point lookup, which either opens the lesson items
 * or a purchase flow for the child, and the task confirmation, which hides its button once it
 * succeeds.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.trello.rxlifecycle.android.FragmentEvent;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.ErrorQuestionBelongTaskActivity;
import edu.evbetra.parents.activity.ParentBookExplainActivity;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.activity.SynchronizeLessonActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ConfirmChildTaskInput;
import edu.evbetra.parents.model.DateTime;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskFinishInfoFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Id of the task being shown. It is forwarded unchanged to the error-question screen.
     */
    private long taskId;
    /**
     * Whole forwarded response. Only its task_detail_info is read; it stays null if the arguments
     * lack "FORWARD_DATA".
     */
    private TaskDetailInfoOutput taskDetailOutput;
    /**
     * Source of every bound value. The bind methods dereference it without a null check, so
     * initViews needs a non-null forwarded detail.
     */
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;

    /**
     * Child uid from the arguments. Zero means no explicit child, and loadChild then falls back to
     * the stored current child.
     */
    private long studentUid;
    private long subjectId;
    /**
     * Task state from the arguments. Only the value 3 shows the confirm button, and a successful
     * confirmation rewrites it to 1.
     */
    private int isFinished;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_finish_info;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        // A missing key gives 0 for the long and int getters and null for getString, so an absent
        // "from" simply means a non-paper source.
        taskId = bundle.getLong("task_id");
        studentUid = bundle.getLong("suid");
        subjectId = bundle.getLong("subject_id");
        isFinished = bundle.getInt("isfinished");
        taskTrackId = bundle.getInt("tasktrackid");
        source = bundle.getString("from");

        Object data = bundle.get("FORWARD_DATA");

        // The cast throws ClassCastException if the extra holds another type. A missing extra
        // gives null, which passes through.
        taskDetailOutput = (TaskDetailInfoOutput) data;
        if (taskDetailOutput != null) {
            taskDetail = taskDetailOutput.task_detail_info;
        }

        // One query object serves every weak-point click. cuid is fixed here, and kpid is
        // overwritten on each click before the request.
        leakQuery = new QueryLeakDetailInput();
        leakQuery.cuid = studentUid;

        // Resolves the child used by the purchase dialogs in fetchLeakDetail. This must happen
        // before any weak-point click.
        loadChild(studentUid);
    }

    @Override
    protected void initListeners() {
        //not implemented
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void initViews() {
        // Each bind call reads taskDetail and rootView, and bindSummary also wires the error-list
        // click. The order of these calls does not matter among them.
        bindSummary();
        bindTimes();
        bindAnalysis();
        bindWeakPoints();
        bindChapters();

        rootView.findViewById(R.id.view_lesson).setOnClickListener(this);
        checkTaskButton = (TextView) rootView.findViewById(R.id.check_task);
        checkTaskButton.setOnClickListener(this);
        // Only state 3 offers confirmation; every other value hides the button.
        if (isFinished == 3) {
            checkTaskButton.setVisibility(View.VISIBLE);
        } else {
            checkTaskButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a non-zero uid, the parent's children are scanned for the first match. If none matches,
     * child keeps its previous value, null on a fresh fragment. With zero, the current child is
     * decoded from its JSON in preferences, and an empty string yields null.
     */
    private void loadChild(long cuid) {
        if (cuid != 0) {
            List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).cuid == cuid) {
                    child = children.get(i);
                    break;
                }
            }
        } else {
            String str = PreferencesUtils.getString(getActivity(), PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(str)) {
                child = new Gson().fromJson(str, ParentsLoginResponse.Children.class);
            } else {
                child = null;
            }
        }
    }

    private void bindSummary() {
        View analysisView = rootView.findViewById(R.id.view_analysis);
        // With no errors at all, the whole error-analysis block is hidden.
        if (taskDetail.total_error == 0) {
            analysisView.setVisibility(View.GONE);
        }

        TextView childRatio = (TextView) rootView.findViewById(R.id.child_ratio);
        TextView classRatio = (TextView) rootView.findViewById(R.id.class_ratio);
        TextView collection = (TextView) rootView.findViewById(R.id.correct_collection);

        TextView checkError = (TextView) rootView.findViewById(R.id.check_error);
        checkError.setOnClickListener(this);

        // Ratios are fractions, so they are scaled to percent and turned into text for the
        // formatter. For example, 0.5 becomes "50.0" before rounding.
        childRatio.setText(ParentsUtils.formatRoundedNumber(taskDetail.student_correctratio * 100 + ""));
        classRatio.setText(ParentsUtils.formatRoundedNumber(taskDetail.class_correctratio_avg * 100 + ""));
        String summary;
        // Both counts equal and non-zero selects the wording without remaining errors. Only then
        // is the error-list link hidden. A total of 0 falls to the general wording, whose block is
        // already hidden.
        if (taskDetail.total_error != 0 && taskDetail.total_error == taskDetail.correct_num) {
            summary = this.getString(R.string.correct_summary_without_error, taskDetail.total_error, taskDetail.correct_num);
            analysisView.findViewById(R.id.check_error).setVisibility(View.GONE);
        } else {
            summary = this.getString(R.string.correct_summary, taskDetail.total_error, taskDetail.correct_num);
        }
        collection.setText(HtmlUtils.toRichText(summary));
    }

    /**
     * Rounds seconds up to whole minutes, with a floor of one minute for any positive time. 30
     * gives 1, 120 gives 2 and 125 gives 2 + 1 = 3. Zero or negative input gives "0".
     */
    private String formatMinutes(int seconds) {
        long minute = 0;
        if (seconds > 0) {
            long remainder = seconds % 60;
            long wholeMinutes = seconds / 60;
            minute = wholeMinutes > 0 ? wholeMinutes : 1;
            // The wholeMinutes check keeps times under a minute at 1 rather than 2, since the
            // floor already counted them.
            if (remainder > 0 && wholeMinutes > 0) {
                minute += 1;
            }
        }
        return String.valueOf(minute);
    }

    private void bindTimes() {
        TextView actualTime = (TextView) rootView.findViewById(R.id.actual_time);
        TextView classTime = (TextView) rootView.findViewById(R.id.class_time);
        TextView suggestTime = (TextView) rootView.findViewById(R.id.suggest_time);
        TextView publishTime = (TextView) rootView.findViewById(R.id.publish_time);
        TextView startTime = (TextView) rootView.findViewById(R.id.start_time);
        TextView finishTime = (TextView) rootView.findViewById(R.id.finish_time);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        View viewTimeList = rootView.findViewById(R.id.view_time_list);
        View viewPublishTime = rootView.findViewById(R.id.view_publish_time);
        View viewStartTime = rootView.findViewById(R.id.view_start_time);
        View viewFinishTime = rootView.findViewById(R.id.view_finish_time);
        // Exam papers show only the finish time. The title, time list, publish and start rows are
        // hidden, and the finish row gets fresh margins because it now stands alone.
        if ("paper".equals(source)) {
            tvTitle.setVisibility(View.GONE);
            viewTimeList.setVisibility(View.GONE);
            viewPublishTime.setVisibility(View.GONE);
            viewStartTime.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 15, 0, 20);
            viewFinishTime.setLayoutParams(params);
        }
        // The spend times are cast to int before formatting, so any fraction of a second is
        // dropped.
        actualTime.setText(formatMinutes((int) taskDetail.student_spendtime));
        classTime.setText(formatMinutes((int) taskDetail.class_spendtime_avg));
        suggestTime.setText(this.getString(R.string.time_format, taskDetail.suggestspendtime));

        // Each timestamp is parsed in turn into the same variable, and only month, day, hour and
        // minute reach the string.
        DateTime dateTime = ParentsUtils.parseDateTime(taskDetail.deliver_time);
        publishTime.setText(this.getString(R.string.task_publish_time, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute));
        dateTime = ParentsUtils.parseDateTime(taskDetail.start_time);
        startTime.setText(this.getString(R.string.task_start_time, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute));
        dateTime = ParentsUtils.parseDateTime(taskDetail.finish_time);
        finishTime.setText(this.getString(R.string.task_finish_time, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute));
    }

    /**
     * Builds one sentence from a template with placeholders. $2$ compares the child with their
     * last result, $1$ compares the child with the class average, and $3$ compares time spent with
     * the class.
     */
    private void bindAnalysis() {
        TextView analysis = (TextView) rootView.findViewById(R.id.task_analysis);
        String greater = this.getString(R.string.greater_than);
        String less = this.getString(R.string.less_than);
        String improve = this.getString(R.string.improve);
        String lower = this.getString(R.string.lower);
        String equal = this.getString(R.string.equal);

        String summary;
        double diff = (taskDetail.student_correctratio - taskDetail.student_last_correctratio);
        // Differences under 0.0001 count as equal, so tiny floating-point noise does not read as a
        // change.
        if (Math.abs(diff) < 0.0001) {
            if ("paper".equals(source)) {
                summary = this.getString(R.string.task_summary_equal_without_time);
            } else {
                summary = this.getString(R.string.task_summary_equal);
            }
        } else {
            // The size of the change is shown in percent points. For example, 0.80 against 0.75
            // gives about 5, and since diff is positive $2$ becomes the improve text.
            String value = ParentsUtils.formatRoundedPercent(Math.abs(100.0 * diff) + "");
            if ("paper".equals(source)) {
                summary = this.getString(R.string.analysis_summary_without_time, value);
            } else {
                summary = this.getString(R.string.analysis_summary, value);
            }
            // $2$ is replaced only in this branch, where the templates carry a direction.
            summary = summary.replace("$2$", diff < 0 ? lower : improve);
        }

        // diff is reused for the class comparison. A positive value selects the greater-than text.
        diff = (taskDetail.student_correctratio - taskDetail.class_correctratio_avg);
        if (Math.abs(diff) < 0.0001) {
            summary = summary.replace("$1$", equal);
        } else {
            summary = summary.replace("$1$", diff > 0 ? greater : less);
        }

        // Paper templates have no time part, so $3$ is filled only for other sources. Minutes are
        // compared after conversion, so 100 s against 110 s may count as equal.
        if (!"paper".equals(source)) {
            int compare = ParentsUtils.secondsToMinutes((int) taskDetail.student_spendtime) - ParentsUtils.secondsToMinutes((int) taskDetail.class_spendtime_avg);
            if (compare == 0) {
                summary = summary.replace("$3$", equal);
            } else {
                summary = summary.replace("$3$", compare > 0 ? greater : less);
            }
        }
        // The finished template is rendered as rich text by HtmlUtils.
        analysis.setText(HtmlUtils.toRichText(summary));
    }

    private void bindWeakPoints() {
        List<TaskDetailInfoOutput.WeakPoint> weakPoints = taskDetail.currweakknowledgepoint;
        View viewSeparation = rootView.findViewById(R.id.view_separation);
        View viewWeakPoint = rootView.findViewById(R.id.view_weak_point);
        // A null or empty list hides the section and its separator.
        if (ParentsUtils.isCollectionEmpty(weakPoints) || weakPoints.size() < 1) {
            viewWeakPoint.setVisibility(View.GONE);
            viewSeparation.setVisibility(View.GONE);
        } else {
            viewWeakPoint.setVisibility(View.VISIBLE);
            viewSeparation.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_weak_point);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is set even when the list is empty or null; WeakPointAdapter then reports
        // zero items.
        recyclerView.setAdapter(new WeakPointAdapter(getActivity(), taskDetail.currweakknowledgepoint));
    }

    private void bindChapters() {
        View viewChapter = rootView.findViewById(R.id.view_chapter);
        // Unlike the weak points, the chapter adapter is attached only when there are chapters.
        if (ParentsUtils.isCollectionEmpty(taskDetail.sgttaglist_data) || taskDetail.sgttaglist_data.size() < 1) {
            viewChapter.setVisibility(View.GONE);
        } else {
            viewChapter.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ChapterAdapter(getActivity(), taskDetail.sgttaglist_data));
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the confirm button, the error-list link and the lesson entry, and it
        // dispatches on the view id.
        switch (v.getId()) {
            case R.id.check_task:
                // The int track id from the arguments is widened to long for the request.
                confirmChildTask(taskTrackId);
                break;
            case R.id.check_error:   //查看错题
                Intent errorIntent = new Intent(getActivity(), ErrorQuestionBelongTaskActivity.class);
                errorIntent.putExtra("task_id", taskId);
                errorIntent.putExtra("subject_id", subjectId);
                errorIntent.putExtra("suid", studentUid);
                startActivity(errorIntent);
                break;

            case R.id.view_lesson:
                Intent intent = new Intent(getActivity(), SynchronizeLessonActivity2.class);
                intent.putExtra("suid", studentUid);
                intent.putExtra("subject_id", subjectId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Kept as a field so a successful confirmation can hide the button.
     */
    private TextView checkTaskButton;
    private QueryLeakDetailInput leakQuery;

    /**
     * 请求薄弱知识点详细信息
     */
    private void fetchLeakDetail(QueryLeakDetailInput query, final String knowledgeName) {

        // The dialog opened here is closed with hideLoading on both the success and error paths.
        showDialog();
        Map<String, String> map = query.toMap();

        Observable<LeakPointDetailInfo> observable = WebService.get().getLeakPointDetail(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LeakPointDetailInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber<LeakPointDetailInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtils.showToast(getActivity(), R.string.fetch_leak_point_detail_failed);
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo result) {


                        hideLoading();

                        // A non-zero retcode is treated as a failure, with the same toast as a
                        // transport error.
                        if (result.retcode != 0) {
                            ToastUtils.showToast(getActivity(), R.string.fetch_leak_point_detail_failed);
                            return;
                        }

                        // couldview 1 means the content may be viewed now. Otherwise producttype 1
                        // opens the purchase dialog with the try flag, and any other type goes to
                        // the general purchase handler. Both use the child resolved in loadChild.
                        if (1 == result.couldview) {
                            openKnowledgeItems(result.lessons, knowledgeName);
                        } else {
                            if (result.producttype == 1) {
                                ParentsUtils.showPurchaseDialog(getActivity(), result.couldtry, subjectId, child, null);
                            } else {
                                ParentsUtils.handlePurchase(getActivity(), result.product, result.producttype, child);
                            }
                        }
                    }
                });
    }

    /**
     * 请求查看薄弱知识点详细信息
     */
    private void openKnowledgeItems(List<LeakPointDetailInfo.KnowledgeItem> knowledgeItems, String knowledgeName) {

        // A null or empty list only shows a toast, so no empty screen is opened.
        if (knowledgeItems == null || knowledgeItems.size() < 1) {

            ToastUtils.showToast(getActivity(), R.string.have_no_leak_point_detail);
            return;
        }

        Intent intent = new Intent(getActivity(), QuestionResolveActivityV2.class);
        // The cast to Serializable throws ClassCastException if the runtime list type is not
        // serializable.
        intent.putExtra("data", (Serializable) knowledgeItems);
        intent.putExtra("knowledgename", knowledgeName);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    private void confirmChildTask(long tasktrackid) {
        showDialog();
        ConfirmChildTaskInput confirmChildTaskInput = new ConfirmChildTaskInput();
        confirmChildTaskInput.tasktrackid = tasktrackid;

        Map<String, String> params = confirmChildTaskInput.toMap();

        Observable<StatusCode> observable = WebService.get().submitTaskAction(params);
        // This request has no lifecycle binding, so its callbacks can still run after the fragment
        // is destroyed.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StatusCode>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast(getActivity(), R.string.confirm_child_task_failed);
            }

            @Override
            public void onNext(StatusCode result) {

                hideLoading();

                if (result.getRetcode() != 0) {
                    ToastUtils.showToast(getActivity(), R.string.confirm_child_task_failed);
                    return;
                }

                ToastUtils.showToast(getActivity(), R.string.commit_successful);

                // The button is hidden only after a zero retcode; on failure it stays visible so
                // the parent can retry.
                checkTaskButton.setVisibility(View.GONE);
                // initArgs reads this again when the tab is shown again, so the button stays hidden.
                getArguments().putInt("isfinished", 1);
            }
        });
    }

    /**
     * Child passed to the purchase flows. It may be null when no child was found or stored.
     */
    private ParentsLoginResponse.Children child;

    /**
     * Track id read from the arguments and sent when confirming the task.
     */
    private int taskTrackId;

    /**
     * 进度适配器
     */
    private class ChapterAdapter extends RecyclerView.Adapter {

        /**
         * Used only to inflate item views.
         */
        private Context context;
        /**
         * Shared with the task detail. A null list shows zero rows.
         */
        private List<TaskDetailInfoOutput.SgttaglistDataBean> chapters;


        private ChapterAdapter(Context context, List<TaskDetailInfoOutput.SgttaglistDataBean> chapters) {
            this.context = context;
            this.chapters = chapters;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChapterHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ChapterViewHolder instances.
            ChapterViewHolder chapterHolder = (ChapterViewHolder) holder;
            bindChapterHolder(chapterHolder, position);
        }

        @Override
        public int getItemCount() {
            return chapters == null ? 0 : chapters.size();
        }

        ChapterViewHolder createChapterHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_for_task_contain_chapter, parent, false);
            return new ChapterViewHolder(view);
        }

        void bindChapterHolder(ChapterViewHolder holder, int position) {
            final TaskDetailInfoOutput.SgttaglistDataBean chapter = chapters.get(position);
            if (chapter != null) {
                // Only the first tag string is shown as the chapter name. With no tags, the name
                // text is left unchanged.
                if (chapter.sgttag_string != null && chapter.sgttag_string.size() > 0) {
                    holder.chapterNameView.setText(chapter.sgttag_string.get(0));
                }

                // show_flag 1 is the only value that shows the video entry.
                if (chapter.show_flag == 1) {
                    holder.videoStudyView.setVisibility(View.VISIBLE);
                } else {
                    holder.videoStudyView.setVisibility(View.GONE);
                }

                holder.videoStudyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ParentBookExplainActivity.class);
                        // The textbook ids are passed as strings, while suid and subject_id stay longs.
                        intent.putExtra("verid", chapter.textbookverid + "");
                        // subjectid goes in with its own type, unlike the ids around it.
                        intent.putExtra("subject_id", chapter.subjectid);
                        intent.putExtra("gradeid", chapter.gradeid + "");
                        intent.putExtra("volid", chapter.textbookvolid + "");
                        intent.putExtra("unitid", chapter.textbookunitid + "");
                        intent.putExtra("suid", studentUid);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Caches the name view and the video-entry view of one chapter row.
         */
        private class ChapterViewHolder extends RecyclerView.ViewHolder {
            private TextView chapterNameView;
            private View videoStudyView;

            private ChapterViewHolder(View itemView) {
                super(itemView);
                chapterNameView = (TextView) itemView.findViewById(R.id.chapter_name);
                videoStudyView = itemView.findViewById(R.id.view_video_study);
            }
        }
    }

    /**
     * 薄弱适配器
     */
    private class WeakPointAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Shared with the task detail. A null list shows zero rows.
         */
        private List<TaskDetailInfoOutput.WeakPoint> weakPoints;

        private WeakPointAdapter(Context context, List<TaskDetailInfoOutput.WeakPoint> weakPoints) {
            this.context = context;
            this.weakPoints = weakPoints;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createWeakPointHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates WeakPointViewHolder
            // instances.
            WeakPointViewHolder weakPointHolder = (WeakPointViewHolder) holder;
            bindWeakPointHolder(weakPointHolder, position);
        }

        @Override
        public int getItemCount() {
            return weakPoints == null ? 0 : weakPoints.size();
        }

        WeakPointViewHolder createWeakPointHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_for_task_weak_point, parent, false);
            return new WeakPointViewHolder(view);
        }

        void bindWeakPointHolder(WeakPointViewHolder holder, int position) {
            final TaskDetailInfoOutput.WeakPoint weakPoint = weakPoints.get(position);
            // A null entry leaves the row unbound and without a click listener.
            if (weakPoint != null) {
                holder.weakNameView.setText(weakPoint.name);
                holder.videoAnalysisView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // This sets the clicked point's id on the shared query just before
                        // sending. The query already holds the child's cuid from initArgs.
                        leakQuery.kpid = weakPoint.id;
                        fetchLeakDetail(leakQuery, weakPoint.name);
                    }
                });
            }
        }

        /**
         * Caches the name view and the video-analysis view of one weak-point row.
         */
        private class WeakPointViewHolder extends RecyclerView.ViewHolder {
            private TextView weakNameView;
            private View videoAnalysisView;

            private WeakPointViewHolder(View itemView) {
                super(itemView);
                weakNameView = (TextView) itemView.findViewById(R.id.weak_name);
                videoAnalysisView = itemView.findViewById(R.id.video_analysis);
            }
        }
    }

    /**
     * 任务来源。
     * 考试：paper
     */
    private String source;

}
