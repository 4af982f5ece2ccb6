/*
 * Runs the parent home screen. It keeps one current child and one subject, and shows that child's
 * ranking and study counts for that subject. initData and onResume resolve the current child from
 * the parent's children list and from a JSON copy stored under CURRENT_CHILD. A child is kept only
 * while a child with the same cid is still in the list; otherwise the first child is used, and
 * when there are no children a bind-child dialog is shown instead. Every successful resume starts
 * a pending-task check, which can force a jump to the confirm screen, and a subject load whose
 * callback requests the rank. The child selector, the subject chooser and loadSubjects all rewrite
 * the shared fields currentChild, subjectId and subjectRankInput before each rank request.
 */
package edu.evbetra.parents.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchStudentSubjectRankInput;
import edu.evbetra.parents.model.FetchWaitCheckTaskInput;
import edu.evbetra.parents.model.FetchWeeklyReportInput;
import edu.evbetra.parents.model.StudentSubjectRankInfo;
import edu.evbetra.parents.model.WaitCheckTaskInfo;
import edu.evbetra.parents.model.WeeklyReportInfo;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.statistics.MainActivity;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.ui.SubjectChooseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长端首页
 */
public class ParentsHomeActivityV2 extends BaseActivity2 implements View.OnClickListener {

    //选择孩子弹窗
    private PopupWindow childPopup;
    //当前孩子信息
    private ParentsLoginResponse.Children currentChild;
    //当前科目id
    private long subjectId;

    /**
     * 加载所有科目
     */
    private void loadSubjects() {
        // Fetches the subject list. When no subject is chosen yet (none stored), the first one
        // becomes the default. The title and the rank for the current child are then refreshed.
        SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer() {
            @Override
            public void accept(Object obj) {
                // The consumer receives an untyped Object, which is cast here to the subject list.
                onSubjectsLoaded((List<SubjectNode>) obj);
            }

            public void onSubjectsLoaded(List<SubjectNode> subjectNodes) {
                if (subjectNodes != null) {
                    // The subject picked in the chooser (here or on the homework tab) is read back
                    // on every onResume. Only an unset id is replaced.
                    subjectId = SubjectManagerFactory.get().getCurrentId(State.HOMEWORK);
                    // For example, a stored id of 0 with subjects whose ids are [5, 7] sets
                    // subjectId to 5. A stored id of 7 stays 7. An empty list leaves an unset id
                    // as it is.
                    if (subjectId <= 0 && !subjectNodes.isEmpty()) {
                        subjectId = subjectNodes.get(0).getId();
                    }
                    titleContent.setText(SubjectManagerFactory.get().getSubjectName(subjectId));
                    subjectRankInput.subjectid = subjectId;
                    // loadSubjects is called only from onResume, after currentChild has been set,
                    // so cuid is read from a resolved child. Both fields of the shared input are
                    // written again here because the selector and the chooser change the same
                    // object.
                    subjectRankInput.student_uid = currentChild.cuid;
                    loadSubjectRank(subjectRankInput);
                }
            }
        });
    }

    /**
     * Written with Gson as JSON under CURRENT_CHILD. onResume parses it back with Gson and matches
     * it to the live list by cid.
     */
    private void saveCurrentChild(ParentsLoginResponse.Children children) {
        Gson gson = new Gson();
        String value = gson.toJson(children);
        PreferencesUtils.putString(this, PreferencesUtils.CURRENT_CHILD, value);
    }

    //本科排名相关成员变量
    private FetchStudentSubjectRankInput subjectRankInput;
    /**
     * This view and those below it are bound in bindViews and filled by showSubjectRank.
     * contentScroll is hidden when the parent has no child.
     */
    private TextView rankTitleView;
    private TextView rateView;
    private ImageView stateIcon;
    private TextView leakPointView;
    private TextView leakVideoView;
    private TextView errorQuestionView;
    private TextView errorStateView;
    private TextView lessonView;
    private TextView followVideoView;
    private ScrollView contentScroll;

    /**
     * 加载本科排名
     */
    private void loadSubjectRank(FetchStudentSubjectRankInput input) {
        // The request runs on the IO scheduler and results arrive on the main thread, so
        // showSubjectRank can update views directly.
        WebService.get()
                .getStudentSubjectRank(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentSubjectRankInfo>() {


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On a network error the shared handler deals with it, and the rank views
                        // keep their previous contents.
                        ParentsUtils.handleNetworkError(getApplicationContext(), throwable);
                    }

                    @Override
                    public void onNext(StudentSubjectRankInfo subjectRankInfo) {
                        onRankLoaded(subjectRankInfo);
                    }

                    void onRankLoaded(StudentSubjectRankInfo info) {
                        // A nonzero retcode is dropped without a message and the views stay as
                        // they were.
                        if (info.retcode != 0) {
                            return;
                        }
                        showSubjectRank(info);
                    }
                });
    }

    /**
     * 显示本科排名
     */
    private void showSubjectRank(StudentSubjectRankInfo info) {
        //提升信息显示相关
        StudentSubjectRankInfo.Data data = info.data;
        // The child's name also fills the study-summary texts, which are set after the ranking
        // block whichever branch that block takes.
        String studentName = currentChild.getName();
        // When the average is -1 or the child has no class, the rank line shows template text and
        // the rate line and the arrow icon are hidden.
        if (info.ranking.avg_radio == -1 || ParentsUtils.isClassMissing(currentChild)) {//无排名或未加班级时显示模板文本
            rankTitleView.setText(R.string.default_rank_text);
            rateView.setVisibility(View.GONE);
            stateIcon.setVisibility(View.GONE);
        } else {
            // avg_radio is a fraction. Multiplying by 100 and appending "" turns it into a string,
            // so 0.5 becomes "50.0", which formatRoundedPercent then formats. All three branches
            // use the same conversion.
            if (info.ranking.month_increase == 0) {//排名不变
                //当前排名
                rankTitleView.setText(getString(R.string.current_rank, info.ranking.rank));
                //排名不变说明文案
                rateView.setText(getString(R.string.keep_constant,
                        ParentsUtils.formatRoundedPercent(info.ranking.avg_radio * 100 + "")));
                stateIcon.setVisibility(View.GONE);
                rateView.setVisibility(View.VISIBLE);
            } else {//排名变化
                stateIcon.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.VISIBLE);
                //当前排名
                rankTitleView.setText(getString(R.string.current_rank, info.ranking.rank));
                // The sign of month_increase picks the arrow and the wording, and the magnitude
                // fills the count. For example, -3 shows 3 with the decreased text, and +3 shows 3
                // with the rise-up text.
                if (info.ranking.month_increase < 0) {
                    //排名下降图标
                    stateIcon.setImageResource(R.drawable.icon_down);
                    //排名降低说明文案
                    rateView.setText(getString(R.string.radio_and_rank_improve,
                            ParentsUtils.formatRoundedPercent(info.ranking.avg_radio * 100 + ""),
                            getString(R.string.decreased), Math.abs(info.ranking.month_increase)));
                } else {
                    //排名上升图标
                    stateIcon.setImageResource(R.drawable.icon_rise);
                    //排名上升说明文案
                    rateView.setText(getString(R.string.radio_and_rank_improve,
                            ParentsUtils.formatRoundedPercent(info.ranking.avg_radio * 100 + ""),
                            getString(R.string.rise_up), info.ranking.month_increase));
                }
            }
        }
        //薄弱知识点说明文案
        leakPointView.setText(getString(R.string.leak_point_count, studentName, data.weak_point_count));
        //薄弱知识点视频说明文案
        leakVideoView.setText(getString(R.string.leak_point_video, data.weakknowledge_video_view_num));
        //错题数量说明文案
        errorQuestionView.setText(getString(R.string.error_question_count, studentName, data.wrong_num));
        //错题学习状态说明文案
        errorStateView.setText(getString(R.string.error_question_study_state,
                data.reviseret_count, data.question_video_view_num));
        //同步讲解说明文案
        lessonView.setText(getString(R.string.syn_video_study, studentName, data.yjlesson_video_view_num));
        //跟学视频说明文案
        followVideoView.setText(getString(R.string.follow_video_study, studentName, data.sharelesson_video_view_num));
    }

    /**
     * 显示切换孩子窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showChildSelector(List<ParentsLoginResponse.Children> children) {
        // The copy gives the adapter and the click handler one fixed list, so later changes to the
        // parent info do not shift positions under the popup.
        final List<ParentsLoginResponse.Children> temp = new ArrayList<>();
        temp.addAll(children);

        // With fewer than two children there is no one to switch to, so no popup is created.
        if (temp.size() >= 2) {
            View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.item_select_child_window, null);
            childPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The popup is focusable so that it receives key input such as Back while it is shown.
            childPopup.setFocusable(true);

            ListView listView = (ListView) view.findViewById(R.id.lv_child);
            listView.setAdapter(new ChildAdapter(temp));
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                // Tapping the child that is already current (same cuid) only closes the popup. Any
                // other child becomes current and is saved, its rank is reloaded for the subject
                // already chosen, and its pending tasks are checked.
                if (temp.get(position).cuid == currentChild.cuid) {
                    childPopup.dismiss();
                } else {
                    //设置新孩子信息
                    currentChild = temp.get(position);
                    saveCurrentChild(currentChild);
                    //设置标题
                    titleBack.setText(currentChild.getName());
                    //加载本科排名视图
                    subjectRankInput.student_uid = currentChild.cuid;
                    subjectRankInput.subjectid = subjectId;
                    loadSubjectRank(subjectRankInput);
                    //检查是否有待确认作业
                    loadWaitCheckTasks();
                    //关闭弹窗
                    childPopup.dismiss();

                    // A sid of -1 or 0 hides the confirm title button, whose click passes sid to
                    // MainActivity as "school_id".
                    if (-1 == currentChild.sid || currentChild.sid == 0) {
                        titleConfirm.setVisibility(View.GONE);
                    } else {
                        titleConfirm.setVisibility(View.VISIBLE);
                    }
                }

            });
            // On finger lift, the popup closes when the touch falls right of the list, below it,
            // or above the view with id "view". For example, with the list's right edge at 600, a
            // lift at x 650 closes it. Returning true consumes every touch on the background.
            view.setOnTouchListener((v, event) -> {
                View layout = v.findViewById(R.id.lv_child);
                int bottom = layout.getBottom();
                int right = layout.getRight();
                View view1 = v.findViewById(R.id.view);

                int top = view1.getTop();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x > right || y > bottom || y < top) {
                        childPopup.dismiss();
                    }
                }
                return true;
            });

            childPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            // titleBack serves only as the anchor that locates the window. The popup sits at the
            // bottom with no offset and uses the popup animation style.
            childPopup.showAtLocation(titleBack, Gravity.BOTTOM, 0, 0);
        }

    }

    private void bindViews() {
        rankTitleView = (TextView) findViewById(R.id.tv_title);
        rateView = (TextView) findViewById(R.id.tv_rate);
        leakPointView = (TextView) findViewById(R.id.tv_leak);
        leakVideoView = (TextView) findViewById(R.id.tv_leak_video);
        errorQuestionView = (TextView) findViewById(R.id.tv_error);
        errorStateView = (TextView) findViewById(R.id.tv_error_state);
        followVideoView = (TextView) findViewById(R.id.tv_follow);
        lessonView = (TextView) findViewById(R.id.tv_lesson);
        stateIcon = (ImageView) findViewById(R.id.iv_state);
        contentScroll = (ScrollView) findViewById(R.id.view_content);
    }

    /**
     * Each entry sends its clicks to onClick, which chooses the action by view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.ll_syn).setOnClickListener(this);
        findViewById(R.id.ll_topic).setOnClickListener(this);
        findViewById(R.id.ll_hard).setOnClickListener(this);
        findViewById(R.id.ll_follow_teacher).setOnClickListener(this);
        findViewById(R.id.ll_report).setOnClickListener(this);
        findViewById(R.id.tv_leak_point).setOnClickListener(this);
        findViewById(R.id.tv_error_question).setOnClickListener(this);
    }

    private void showSubjectChooser() {

        SubjectChooseDialogFragment subjectChooseDialogFragment = new SubjectChooseDialogFragment();
        // Uses the same HOMEWORK state that loadSubjects reads through getCurrentId.
        subjectChooseDialogFragment
                .init(this, getSupportFragmentManager())
                .setMState(State.HOMEWORK)
                .setClickListener(bean -> {
                    subjectId = bean.getId();
                    subjectRankInput.student_uid = currentChild.cuid;
                    subjectRankInput.subjectid = bean.getId();
                    titleContent.setText(bean.getName());
                    // The name is compared with the chinese string resource. That subject hides
                    // the synchronous-lesson entry and shows the topic entry; every other subject
                    // does the opposite.
                    findViewById(R.id.ll_syn).setVisibility(TextUtils.equals
                            (getResources().getString(R.string.chinese), bean.getName()) ? View.GONE : View.VISIBLE);
                    findViewById(R.id.ll_topic).setVisibility(TextUtils.equals
                            (getResources().getString(R.string.chinese), bean.getName()) ? View.VISIBLE : View.GONE);
                    // The picked subject's id goes into both subjectId and the shared input, so
                    // later entry clicks and rank reloads use it.
                    loadSubjectRank(subjectRankInput);
                }).show();
    }

    /**
     * Rows are recycled: a new row stores its TextView as the tag, so a reused convertView skips
     * findViewById.
     */
    private class ChildAdapter extends BaseAdapter {

        private List<ParentsLoginResponse.Children> children;

        private ChildAdapter(List<ParentsLoginResponse.Children> children) {
            this.children = children;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never asked for a position.
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int position) {
            // With a null list an empty Children object is returned rather than null.
            return children == null ? new ParentsLoginResponse.Children() : children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_parent_select_child, null);
                textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(children.get(position).getName());
            return convertView;
        }
    }

    /**
     * Shown by onResume when the parent has no children. The positive button opens
     * ParentChildActivity; the negative button logs out, finishes this screen and closes the
     * dialog.
     */
    private void showBindChildDialog() {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setTitle(R.string.important_hint);
        builder.setMessage(R.string.liked_child_text);
        builder.setLayout(R.layout.liked_child_window);

        builder.setPositiveButton(R.string.go_to_add,
                (dialog, which) -> {
                    Intent intent = new Intent(ParentsHomeActivityV2.this, ParentChildActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });
        builder.setNegativeButton(R.string.exit_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ParentsUtils.logout(ParentsHomeActivityV2.this);
                finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void loadWaitCheckTasks() {
        // No fields are set on the input here, so the request carries only what toMap produces
        // from a fresh object.
        FetchWaitCheckTaskInput input = new FetchWaitCheckTaskInput();
        WebService.get()
                .getWaitCheckTasks(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WaitCheckTaskInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ParentsUtils.handleNetworkError(getApplicationContext(), throwable);
                    }

                    @Override
                    public void onNext(WaitCheckTaskInfo checkTaskInfo) {
                        onTasksLoaded(checkTaskInfo);
                    }

                    void onTasksLoaded(WaitCheckTaskInfo info) {
                        if (info.retcode != 0) {
                            return;
                        }
                        boolean needCheck = info.need_confirm;
                        if (needCheck) {
                            //有待确认任务，强制跳转
                            Intent intent = new Intent(ParentsHomeActivityV2.this,
                                    ParentConfirmAllTaskActivity.class);
                            // This check runs on every successful resume and on every child
                            // switch, so while tasks are pending the parent is sent to the confirm
                            // screen each time. The flags start it as a new task and clear
                            // activities above an existing instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Requests weekly reports for the current child's grade and user id. Network errors go to
     * the shared handler.
     */
    private void loadWeeklyReport() {
        FetchWeeklyReportInput input = new FetchWeeklyReportInput();
        input.grade_id = currentChild.gradeid;
        input.user_id = currentChild.cuid;
        WebService.get()
                .getWeeklyReport(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeeklyReportInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ParentsUtils.handleNetworkError(getApplicationContext(), throwable);
                    }

                    @Override
                    public void onNext(WeeklyReportInfo weeklyReportInfo) {
                        onReportLoaded(weeklyReportInfo);
                    }

                    void onReportLoaded(WeeklyReportInfo reportInfo){
                        // A nonzero retcode shows the server's message. A null or empty data list
                        // shows the no-report toast, and neither case opens a screen.
                        if(reportInfo.retcode != 0){
                            ToastUtils.showToast(getApplicationContext(), reportInfo.msg);
                            return;
                        }
                        if(reportInfo.data == null || reportInfo.data.size()<= 0){
                            ToastUtils.showToast(getApplicationContext(), R.string.have_no_weekly_report);
                            return;
                        }
                        //跳转
                        WeeklyReportInfo.ReportItem item = reportInfo.data.get(0);
                        // Only the first report is opened. Its id is appended to a fixed address
                        // that is passed as the "url" extra.
                        Intent intent = new Intent(ParentsHomeActivityV2.this, WeeklyReportDetailActivity.class);
                        intent.putExtra("url", "https://www.school-portal.example/weekly/parent/r_key="+item.id);
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_home;
    }

    @Override
    protected void initData() {
        // The input is created once here and reused; its student and subject fields are rewritten
        // before every rank request.
        subjectRankInput = new FetchStudentSubjectRankInput();
        // The first child becomes current and is saved. With no children the stored value becomes
        // "", which the TextUtils.isEmpty test in onResume treats as nothing stored.
        if (MainConstants.getParentInfo().getChildren().size() > 0) {
            currentChild = MainConstants.getParentInfo().getChildren().get(0);
            saveCurrentChild(currentChild);
        } else {
            currentChild = null;
            PreferencesUtils.putString(this, PreferencesUtils.CURRENT_CHILD, "");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.parent_title_back:
                showChildSelector(MainConstants.getParentInfo().getChildren());
                break;
            case R.id.parent_title_content:
                showSubjectChooser();
                break;
            case R.id.parent_title_confirm:
                if (null != currentChild) {
                    ParentsLoginResponse info = MainConstants.getParentInfo();
                    Intent intent1 = new Intent(ParentsHomeActivityV2.this, MainActivity.class);
                    intent1.putExtra("school_id", currentChild.sid);
                    intent1.putExtra("session_id", info.getSessionid());
                    startActivity(intent1);
                }

                break;
            case R.id.ll_syn:
                intent = new Intent(ParentsHomeActivityV2.this, SynchronizeLessonActivity2.class);
                intent.putExtra("suid",currentChild.cuid);
                intent.putExtra("subject_id",subjectId);
                startActivity(intent);
                break;
            case R.id.ll_follow_teacher:
                intent = new Intent(ParentsHomeActivityV2.this, ParentShareLessonActivity.class);
                intent.putExtra("student_uid", currentChild.cuid);
                intent.putExtra("child_cid", (int) currentChild.getCid());
                intent.putExtra("child_name", currentChild.getName());
                startActivity(intent);
                break;
            case R.id.ll_topic:
                intent = new Intent(ParentsHomeActivityV2.this, TopicStructActivity.class);
                intent.putExtra("cuid",currentChild.cuid);
                intent.putExtra("subject_id",subjectId);
                startActivity(intent);
                break;
            case R.id.ll_report:
                loadWeeklyReport();
                break;
            case R.id.ll_hard:
                intent = new Intent(ParentsHomeActivityV2.this, DiligentListActivity.class);
                intent.putExtra("suId", currentChild.cuid);
                intent.putExtra("name", currentChild.getName());
                intent.putExtra("child",currentChild);
                startActivity(intent);
                break;
            case R.id.tv_leak_point:
                Intent  mIntent = new Intent(this,SubjectWeakPointActivity.class);
                mIntent.putExtra("subject_id",subjectId);
                mIntent.putExtra("child",currentChild);
                startActivity(mIntent);
                break;
            case R.id.tv_error_question:
                // A child without a class goes to ChildErrorQuestionActivity, any other child to
                // ErrorQuestionReportActivity. Both get the same subject and child extras.
                if (ParentsUtils.isClassMissing(currentChild)) {
                    Intent error = new Intent(this, ChildErrorQuestionActivity.class);
                    error.putExtra("subject_id", subjectId);
                    error.putExtra("child", currentChild);
                    startActivity(error);
                } else {
                    Intent error = new Intent(this, ErrorQuestionReportActivity.class);
                    error.putExtra("subject_id", subjectId);
                    error.putExtra("child", currentChild);
                    startActivity(error);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current child is resolved again on every resume, so changes to the children list or
        // the stored child since the last visit are picked up.
        List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
        String current = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);

        //有孩子，且存储了当前的孩子信息
        if (!TextUtils.isEmpty(current) &&
                children != null && children.size() > 0) {
            Gson gson = new Gson();
            // The stored copy is kept only if some child in the list has the same cid. For
            // example, a stored cid of 12 against list cids [10, 11] is dropped, and the fallback
            // below then picks the child with cid 10.
            currentChild = gson.fromJson(current, ParentsLoginResponse.Children.class);
            boolean flag = false;
            if (children != null && children.size() > 0) {
                for (ParentsLoginResponse.Children item : children) {
                    if (item.getCid() == currentChild.getCid()) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                currentChild = null;
            }
        } else if (children != null && children.size() > 0) {
            // Nothing is stored but children exist, so the first child is taken and saved for
            // later resumes.
            currentChild = children.get(0);
            saveCurrentChild(currentChild);
        } else {
            currentChild = null;
        }
        if (currentChild == null) {
            //孩子为空
            if (children == null || children.size() == 0) {//没有孩子
                titleBack.setText("");
                contentScroll.setVisibility(View.GONE);
                showBindChildDialog();
                return;
            }
            // A stored child that no longer matches is replaced by the first child, which is then
            // saved so the next resume finds a match.
            currentChild = MainConstants.getParentInfo().getChildren().get(0);
            titleBack.setText(currentChild.getName());
            contentScroll.setVisibility(View.VISIBLE);
            saveCurrentChild(currentChild);
            titleConfirm.setVisibility((-1 == currentChild.sid || currentChild.sid == 0) ? View.GONE : View.VISIBLE);
            // Pending tasks and subjects are requested together, and their responses may arrive in
            // either order.
            loadWaitCheckTasks();
            loadSubjects();
        } else {
            titleBack.setText(currentChild.getName());
            contentScroll.setVisibility(View.VISIBLE);
            loadWaitCheckTasks();
            loadSubjects();
            if (-1 == currentChild.sid || currentChild.sid == 0) {
                titleConfirm.setVisibility(View.GONE);
            } else {
                titleConfirm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setHeader() {

    }

    //标题相关
    private TextView titleBack;
    /**
     * titleBack shows the child's name and opens the child selector. titleContent shows the
     * subject name and opens the chooser. titleConfirm opens MainActivity with the school and
     * session ids.
     */
    private TextView titleContent;
    private TextView titleConfirm;

    @Override
    protected void setContentView() {
        bindViews();
        bindClickListeners();
        //顶部标题相关
        titleBack = (TextView) findViewById(R.id.parent_title_back);
        titleBack.setOnClickListener(this);
        // If currentChild is already set at this point, the title shows that child's name before
        // onResume runs.
        if (currentChild != null) {
            titleBack.setText(currentChild.getName());
        }

        titleContent = (TextView) findViewById(R.id.parent_title_content);
        // Fake bold draws the subject title bold through the text paint, without a bold typeface.
        titleContent.getPaint().setFakeBoldText(true);
        titleContent.setOnClickListener(this);

        titleConfirm = (TextView) findViewById(R.id.parent_title_confirm);
        titleConfirm.setOnClickListener(this);
    }
}
