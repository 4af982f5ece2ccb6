/*
 * Shows a parent the report for one homework task done by one child. setContentView2 reads the
 * task id, child uid, finished flag and finish time from the intent, and looks the child up in the
 * cached parent info. initData then fills the header views from those fields and starts the
 * homework request, so it needs setContentView2 to have run first. When the homework arrives, the
 * subject tab's fragment is shown. Two tabs then swap between a lesson information fragment and
 * either a result or a question fragment, each built once and cached by view id.
 */
package edu.evbetra.parents.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.fragment.LessonInformationFragment;
import edu.evbetra.parents.fragment.LessonResultFragment;
import edu.evbetra.parents.fragment.QuestionInformationFragment;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentPreviewHomeWorkInput;
import edu.evbetra.parents.model.common.Homework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckLessonStudyRecordActivity extends SupportBaseActivity implements View.OnClickListener{
    private int taskId;

    /**
     * Read with a default of -1, so a missing extra counts as finished: only exactly 0 is treated
     * as not finished, here and in getFragment.
     */
    private int finishedState;
    private String finishTime;

    /**
     * "LEFT" names the subject tab and "RIGHT" the check detail tab; switchTab uses it only to
     * choose the highlighting.
     */
    private String currentTab = "LEFT";

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView finishStateView;
    private TextView finishTimeView;
    private TextView checkDetailTab;
    private TextView subjectNameTab;
    private SimpleDraweeView avatarView;
    private TextView childNameView;

    private long childUid;
    private List<ParentsLoginResponse.Children> children;
    /**
     * Subject ids taken from the child record; getFragment compares them with the homework's
     * subject id to decide is_member.
     */
    private List<Long> inUsedSubjectIds;

    private ParentPreviewHomeWorkInput previewInput;
    /**
     * Fragments keyed by tab view id, so each tab's fragment and its arguments are created only
     * once per activity.
     */
    private Map<Integer,Fragment> fragments;
    private FragmentManager fragmentManager;

    private long subjectId;
    private ParentsLoginResponse.Children child;
    private Homework homework;
    /**
     * Kept so that onDestroy can unsubscribe and stop a late response from reaching the callbacks.
     */
    private Subscription homeworkSubscription;

    @Override
    protected void onDestroy() {
        if (homeworkSubscription != null) {
            homeworkSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_lesson_study_record_collection;
    }

    @Override
    protected void initData() {
        finishStateView = (TextView) findViewById(R.id.finish_state);
        finishTimeView = (TextView) findViewById(R.id.finish_time);
        checkDetailTab = (TextView)findViewById(R.id.check_detail);
        checkDetailTab.setOnClickListener(this);

        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);

        subjectNameTab = (TextView) findViewById(R.id.subject_name);
        subjectNameTab.setOnClickListener(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        childNameView = (TextView) findViewById(R.id.child_name);

        // A missing extra (-1) also takes this branch; the time view is shown even when finishTime
        // is empty, and then keeps its layout text.
        if (finishedState != 0){
            finishStateView.setText(R.string.child_hava_finished);
            finishStateView.setTextColor(ContextCompat.getColor(this,R.color.recommend_top_color));

            finishTimeView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(finishTime)){
                finishTimeView.setText(formatFinishTime(finishTime));
            }
        }else{
            finishStateView.setText(R.string.child_not_finished);
            finishStateView.setTextColor(ContextCompat.getColor(this,R.color.child_not_finished_color));
            finishTimeView.setVisibility(View.GONE);
        }

        if (child != null){
            if (!TextUtils.isEmpty(child.getName())){
                childNameView.setText(child.getName());
            }
            if (!TextUtils.isEmpty(child.getChildavatar())){
                avatarView.setImageURI(Uri.parse(child.getChildavatar()));
            }
        }

        // The subject tab shows nothing until this request succeeds.
        loadHomework(previewInput);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.parent_homework_report);

        ImageView backImage = (ImageView) findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void setContentView2() {
        fragments = new HashMap<>();
        fragmentManager = getSupportFragmentManager();

        children = new ArrayList<>();
        // Uses the shared children list from the cached parent info; findChildByUid searches it by
        // uid.
        children = MainConstants.getParentInfo().getChildren();
        taskId = getIntent().getIntExtra("task_id",0);
        // Defaults to 0L; with no matching child, findChildByUid returns an empty record.
        childUid = getIntent().getLongExtra("uid", 0L);
        finishedState = getIntent().getIntExtra("finished",-1);
        finishTime = getIntent().getStringExtra("finish_time");

        previewInput = new ParentPreviewHomeWorkInput();
        previewInput.taskid = taskId;

        child = findChildByUid(children,childUid);
        // For an empty record this may be null, which containsSubjectId treats as not a member.
        inUsedSubjectIds = child.in_used_subject_ids;
    }

    /**
     * Never returns null: it returns a fresh empty Children when the list is null or empty or no
     * cuid matches. The loop does not stop at a match, so with duplicate uids the last one wins.
     */
    private ParentsLoginResponse.Children findChildByUid(List<ParentsLoginResponse.Children> children,long uid){
        ParentsLoginResponse.Children child = new ParentsLoginResponse.Children();
        if (children == null || children.size() < 1) {
            return child;
        }
        for (ParentsLoginResponse.Children item : children) {
            if(uid == item.cuid) {
                child = item;
            }
        }
        return child;
    }

    private void loadHomework(ParentPreviewHomeWorkInput input){
        // The dialog is dismissed in both onError and handleHomework, so any response that reaches
        // a callback clears it.
        showProgressDialog(R.string.loading);
        homeworkSubscription = WebService.get().getHomeworkDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Homework>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(),R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(Homework h) {
                        handleHomework(h);
                    }
                });
    }

    private void handleHomework(Homework h){
        dismissProgressDialog();
        // A non-zero retcode leaves homework null, so later taps on the subject tab show nothing.
        if (h.getRetcode() != 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
        }else{
            homework = h;
            // subjectId must be set before showFragment, because getFragment copies it into the
            // new fragment's arguments.
            subjectId = (homework.task_info).subjectid;
            showFragment(R.id.subject_name);
            // Highlights whichever tab currentTab names, while the fragment just shown is the
            // subject one.
            switchTab(currentTab);
            if (!TextUtils.isEmpty(h.task_info.subject_name)){
                subjectNameTab.setText(h.task_info.subject_name);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.subject_name:
                currentTab = "LEFT";
                switchTab(currentTab);
                // The subject fragment captures homework when it is created and is then cached, so
                // it is only built after homework has loaded.
                if (homework != null) {
                    showFragment(R.id.subject_name);
                }
                break;
            case R.id.check_detail:
                currentTab = "RIGHT";
                switchTab(currentTab);
                // Shown even before homework arrives; in that case getFragment builds it with
                // subjectId still 0, so is_member is false and the fragment stays cached that way.
                showFragment(R.id.check_detail);
                break;
            default:break;
        }
    }

    /**
     * The active tab gets white text on the checked background with its arrow visible; the other
     * tab gets green text, the plain border and a hidden arrow.
     */
    private void switchTab(String currentTab) {
        if ("LEFT".equals(currentTab)){
            subjectNameTab.setTextColor(ContextCompat.getColor(this,R.color.white));
            subjectNameTab.setBackgroundResource(R.drawable.boder_for_share_lesson_record_checked);
            arrowLeft.setVisibility(View.VISIBLE);

            checkDetailTab.setTextColor(ContextCompat.getColor(this,R.color.yjyx_green));
            checkDetailTab.setBackgroundResource(R.drawable.boder_for_share_lesson_record);
            arrowRight.setVisibility(View.GONE);
        }else{
            checkDetailTab.setTextColor(ContextCompat.getColor(this,R.color.white));
            checkDetailTab.setBackgroundResource(R.drawable.boder_for_share_lesson_record_checked);
            arrowRight.setVisibility(View.VISIBLE);

            subjectNameTab.setTextColor(ContextCompat.getColor(this,R.color.yjyx_green));
            subjectNameTab.setBackgroundResource(R.drawable.boder_for_share_lesson_record);
            arrowLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the parse pattern by whether the text contains "." (fractional seconds) and outputs
     * "MM-dd HH:mm"; for example, "...T14:05:09.123" and "...T14:05:09" both end in "14:05".
     * Returns null for empty input and "" when parsing fails.
     */
    private String formatFinishTime(String time){
        SimpleDateFormat simpleDateFormat1 =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat simpleDateFormat2 =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format =new SimpleDateFormat("MM-dd HH:mm");
        String formattedTime = null;
        if (!TextUtils.isEmpty(time)){
            if (time.contains(".")){
                formattedTime = "";
                Date date;
                try {
                    date = simpleDateFormat1.parse(time);
                    formattedTime = format.format(date);
                } catch (ParseException e) {

                }
            }else{
                formattedTime = "";
                Date date;
                try {
                    date = simpleDateFormat2.parse(time);
                    formattedTime = format.format(date);
                } catch (ParseException e) {
                }
            }
        }
        return formattedTime;
    }

    private boolean containsSubjectId(List<Long> list,long subjectId){
        boolean re = false;
        // A null list or a subjectId of 0 returns false without searching.
        if (list == null || list.size() <0 || subjectId == 0){
            return re;
        }
        for (int i = 0; i < list.size(); i++) {
            // The Long element is unboxed against the primitive subjectId, so values are compared
            // rather than references.
            if (list.get(i) == subjectId){
                re = true;
                break;
            }
        }
        return re;
    }

    private void showFragment(int id){
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, as when the network callback arrives late; the cost is that the change may
        // not be restored.
        fragmentManager.beginTransaction().replace(R.id.container,getFragment(id)).commitAllowingStateLoss();
    }

    /**
     * Checks the cache first; on a miss it builds the fragment for the given tab id and caches it,
     * so later calls return the same instance with the arguments it was first built with.
     */
    private Fragment getFragment(int id){
        Fragment fragment = null;
        if (fragments.containsKey(id)) {
            fragment = fragments.get(id);
        }else {
            switch (id) {
                case R.id.subject_name:
                    fragment = new LessonInformationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FORWARD_DATA", homework);
                    bundle.putLong("subject_id", subjectId);
                    fragment.setArguments(bundle);
                    break;
                case R.id.check_detail:
                    // Any finished value other than 0 gets the result fragment; 0 gets the
                    // question fragment with the is_member flag.
                    if (finishedState != 0) {
                        fragment = new LessonResultFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("task_id", taskId);
                        bundle2.putSerializable("child", child);
                        fragment.setArguments(bundle2);
                    } else {
                        fragment = new QuestionInformationFragment();
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("task_id", taskId);
                        // For example, inUsedSubjectIds [3, 5] with subjectId 5 gives true; a
                        // subjectId of 0 or a null list gives false.
                        boolean isMember = containsSubjectId(inUsedSubjectIds, subjectId);
                        if (isMember) {
                            bundle3.putBoolean("is_member", true);
                        } else {
                            bundle3.putBoolean("is_member", false);
                        }
                        bundle3.putSerializable("child", child);
                        fragment.setArguments(bundle3);
                    }
                    break;
                default:
                    break;
            }
            // An unknown id would cache null; the callers pass only the two tab ids.
            fragments.put(id, fragment);
        }
        return fragment;
    }

}
