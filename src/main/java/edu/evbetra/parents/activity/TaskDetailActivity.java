/*
 * Shows one task's details for a student in two tabs, after fetching them from the server. The
 * launching intent's extras fill the request and the initial title. The response then replaces the
 * title, source, finished flag and subject id, and builds both tab fragments from one shared
 * argument bundle. The left tab holds a TaskFinishInfoFragment, and the right holds
 * PaperTaskFragment or TaskQuestionFragment depending on the response's result_from. Tab clicks
 * swap the container's fragment and the tabs' raised and activated states.
 */
package edu.evbetra.parents.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.PaperTaskFragment;
import edu.evbetra.parents.fragment.TaskFinishInfoFragment;
import edu.evbetra.parents.fragment.TaskQuestionFragment;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneTaskDetailInput;
import edu.evbetra.parents.model.TaskDetailInfoOutput;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskDetailActivity extends SupportBaseActivity {
    private TextView titleView;
    private TextView leftTab;
    private TextView rightTab;

    private TaskFinishInfoFragment firstFragment;
    private Fragment secondFragment;
    /**
     * These start from the intent extras and are overwritten by a successful response.
     */
    private String fromSource;
    private String taskName;
    private FetchOneTaskDetailInput detailInput;
    private TaskDetailInfoOutput detailOutput;
    private int isFinished;

    private long studentUid, subjectId, taskId;
    private Subscription detailSubscription;

    @Override
    protected void onDestroy() {
        // Cancelling the request keeps its callbacks from finishing or updating this activity
        // after it is destroyed.
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_task_detail_collection;
    }

    @Override
    protected void initData() {
        // fetchTaskDetail needs detailInput, so setContentView2 must already have run. The
        // response is delivered through the main-thread scheduler after this method returns, by
        // which time the tab views below are bound.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        fetchTaskDetail(detailInput);

        hideActionBar();
        // The left tab starts active, though no fragment is shown until the response arrives.
        switchTab(leftTab, rightTab);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskDetailActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.parent_title_content);
        // Shows the intent's task name until the response supplies resource_name.
        titleView.setText(taskName);
    }

    @Override
    protected void setContentView2() {
        // A missing long extra reads as 0, and a missing string as null.
        isFinished = getIntent().getIntExtra("isfinished", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0l);
        studentUid = getIntent().getLongExtra("studentuid", 0l);
        taskId = getIntent().getLongExtra("task_id", 0l);
        taskName = getIntent().getStringExtra("task_name");
        fromSource = getIntent().getStringExtra("from");
        detailInput = new FetchOneTaskDetailInput();
        detailInput.suid = studentUid;
        detailInput.taskid = taskId;
    }

    private void switchFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap go through even if the response arrives after the
        // activity's state was saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void switchTab(View active, View inactive) {
        // The active tab is raised over the other one, and its activated flag is what the tab
        // click handlers test.
        ViewCompat.setElevation(active, 100f);
        ViewCompat.setElevation(inactive, 0f);
        ViewCompat.setActivated(active, true);
        ViewCompat.setActivated(inactive, false);
    }

    private void fetchTaskDetail(FetchOneTaskDetailInput input) {
        showProgressDialog(R.string.loading);
        detailSubscription = WebService.get().getTaskDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskDetailInfoOutput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(TaskDetailInfoOutput output) {
                        dismissProgressDialog();
                        if (output.retcode != 0) {
                            // Retcode 10001 shows work_have_be_canceled and closes the screen; any
                            // other non-zero code only shows fetch_failed and leaves the screen
                            // without fragments.
                            if (10001 != output.retcode) {
                                ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                                return;
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.work_have_be_canceled);
                                TaskDetailActivity.this.finish();
                                return;
                            }
                        }
                        detailOutput = output;
                        // From here on, the response overrides the intent's source, finished flag,
                        // name and subject id, and these values go into the fragments' arguments.
                        fromSource = output.result.result_from;
                        isFinished = output.task_detail_info.finished;
                        taskName = output.task_detail_info.resource_name;
                        titleView.setText(taskName);
                        subjectId = output.subject_id;
                        initFragments(fromSource);
                        // Only the left fragment is attached now; the right one waits until its
                        // tab is clicked.
                        switchFragment(firstFragment);
                    }
                });
    }

    private void initFragments(String type) {
        firstFragment = new TaskFinishInfoFragment();
        // Both fragments receive this same Bundle, which includes the whole response under
        // FORWARD_DATA.
        Bundle bundle = new Bundle();
        bundle.putInt("tasktrackid", detailOutput.task_detail_info.tasktrackid);
        bundle.putLong("task_id", taskId);
        bundle.putLong("suid", studentUid);
        bundle.putLong("subject_id", subjectId);
        bundle.putInt("isfinished", isFinished);
        bundle.putString("from", fromSource);
        bundle.putSerializable("FORWARD_DATA", detailOutput);
        firstFragment.setArguments(bundle);

        // "paper" selects PaperTaskFragment, and any other value, null included, selects
        // TaskQuestionFragment.
        if ("paper".equals(type)) {
            secondFragment = new PaperTaskFragment();
        } else {
            secondFragment = new TaskQuestionFragment();
        }
        secondFragment.setArguments(bundle);
    }

    private void hideActionBar() {
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
        // Each tab is shifted toward the other by dx: the left one moves right and the right one
        // moves left.
        int dx = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        leftTab.setTranslationX(1f * dx);
        rightTab.setTranslationX(-1f * dx);

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the already active tab does nothing.
                if (!leftTab.isActivated()) {
                    switchTab(leftTab, rightTab);
                    switchFragment(firstFragment);
                }
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // secondFragment is null until the response arrives, so the right tab ignores
                // clicks before then.
                if (!rightTab.isActivated() && secondFragment != null) {
                    switchTab(rightTab, leftTab);
                    switchFragment(secondFragment);
                }
            }
        });
    }
}
