/*
 * Shows every child's tasks that wait for parent confirmation, in a list that refreshes from the
 * top and pages from the bottom. Both pull gestures and onResume pass the shared
 * FetchAllChildUncheckedTaskInput to fetchAllChildTask. That method loads on an IO thread and
 * hands the reply to UncheckedTaskAdapter on the main thread. When the list ends up empty, the
 * screen returns to MainActivityV2. Tapping a finished task routes to a result screen chosen by
 * task type. The screen also starts an app update check, whose download receiver it unregisters on
 * destroy, and it consumes back-key presses.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.model.StatusCode;
import edu.evbetra.library.model.UpdateInput;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.utils.UpdateHelper;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.adapter.UncheckedTaskAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AllChildUncheckedTaskListInfo;
import edu.evbetra.parents.model.FetchAllChildUncheckedTaskInput;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *@class ParentConfirmAllTaskActivity
 *@Description 展示所有的学生的带确认的任务
 */
public class ParentConfirmAllTaskActivity extends BaseActivity2
        implements PullToRefreshBase.OnRefreshListener2, UncheckedTaskAdapter.DetailListener {

    private UncheckedTaskAdapter mAdapter;
    /**
     * Shared request object. Each fetch only changes lastid before sending it.
     */
    private FetchAllChildUncheckedTaskInput mInput;
    private PullToRefreshListView mListView;
    /**
     * Created by checkForUpdate. onDestroy unregisters it only when a download id has been set.
     */
    private UpdateHelper.DownloadReceiver mDownLoadCompleteReceiver;

    /**
     * Hands the version request, not yet subscribed here, to UpdateHelper. UpdateHelper also gets
     * a receiver for the download and a runnable that disables push messages through PushAgent.
     */
    private void checkForUpdate() {
        UpdateInput input = getUpdateInput();
        Observable<StatusCode> checkUpdate = WebService.get().getVersion(input.role, input.toMap());
        mDownLoadCompleteReceiver = new UpdateHelper.DownloadReceiver(this);
        new UpdateHelper(this, mDownLoadCompleteReceiver, new Runnable() {
            @Override
            public void run() {
                //关闭友盟推送
                PushAgent.getInstance(getApplicationContext()).disable(ParentsApplication.mDisableCallback);
            }
        }).checkUpdate(checkUpdate);
    }

    @NonNull
    private UpdateInput getUpdateInput() {
        String versionName = ExtendUtils.getAppVersionName(getApplicationContext());
        // The role "parents" and the current version name go into the request, and the role is
        // also passed separately to getVersion.
        return new UpdateInput("parents", 0, versionName, 2);
    }

    /**
     * When refresh is true the page starts over with lastid 0. When it is false the reply
     * continues after the current last item. The flag is passed on to appendTasks.
     */
    private void fetchAllChildTask(final FetchAllChildUncheckedTaskInput input, final boolean refresh) {
        Observable<AllChildUncheckedTaskListInfo> fetchTask = WebService.get().getAllChildUncheckedTasks(input.toMap());
        fetchTask
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AllChildUncheckedTaskListInfo>() {

                    private void handleTaskList(AllChildUncheckedTaskListInfo info) {
                        // The pull indicator stops before anything else, including when retcode is
                        // non-zero and the reply is otherwise ignored.
                        mListView.onRefreshComplete();
                        if(info.retcode == 0) {
                            mAdapter.appendTasks(info.retlist, refresh);

                            //没有待确认的任务时返回首页
                            if(mAdapter.getCount() == 0){
                                Intent intent = new Intent(ParentConfirmAllTaskActivity.this, MainActivityV2.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("refresh",true);
                                MainConstants.isHaveInstance = false;
                                ToastUtils.showToast(getApplicationContext(),R.string.back_to_home_msg);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only stop the pull indicator. The list stays as it was and no
                        // message is shown.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(AllChildUncheckedTaskListInfo allUnCheckTaskList) {
                        handleTaskList(allUnCheckTaskList);
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_confirm_all_task;
    }

    @Override
    protected void initData() {
        mInput = new FetchAllChildUncheckedTaskInput();
        mAdapter = new UncheckedTaskAdapter(this, new ArrayList<AllChildUncheckedTaskListInfo.OneUnCheckItem>());
    }

    /**
     * Searches the cached parent info one child at a time. When no child has that cuid, an empty
     * Children object is returned, never null.
     */
    private ParentsLoginResponse.Children findChildByUserId(long userId) {
        ParentsLoginResponse.Children child = new ParentsLoginResponse.Children();
        List<ParentsLoginResponse.Children> childrenList = MainConstants.getParentInfo().getChildren();
        for (int i = 0; i < childrenList.size(); i++) {
            if (childrenList.get(i).cuid == userId) {
                child = childrenList.get(i);
                break;
            }
        }
        return child;
    }

    @Override
    public void intentToDetail(AllChildUncheckedTaskListInfo.OneUnCheckItem entity) {
        ParentsLoginResponse.Children child = findChildByUserId(entity.recipient_id);
        Intent intent = new Intent();
        intent.putExtra("id", entity.id);
        intent.putExtra("tasktype", entity.tasktype);
        intent.putExtra("status",entity.finished);// finish
        intent.putExtra("title",entity.resourcename);
        intent.putExtra("studentuid",entity.recipient_id);
        intent.putExtra("subject_id",entity.task__subjectid);
        intent.putExtra("flag",true);
        intent.putExtra("tasktrackid",entity.id);
        intent.putExtra("isfinished", entity.finished);
        intent.putExtra("task_name", entity.resourcename);
        intent.putExtra("task_id", entity.task_id);
        // Tasks with finished at 0 or below open nothing. Type 4 goes to the follow-recording
        // result and type 5 to DeaconResultActivity. Every other type goes to a collection screen
        // that also receives the child; which one depends on whether result_from is "paper".
        if(entity.finished > 0) {
            if (entity.tasktype == 4) {//follow record
                intent.setClass(this, FollowRecordingResultActivity.class);
            } else if (entity.tasktype == 5) {
                intent.setClass(this, DeaconResultActivity.class);
            } else {
                intent.putExtra("resultFrom", entity.result_from);
                intent.putExtra("child", child);
                intent.putExtra("taskId", entity.task_id);
                intent.putExtra("taskName", entity.resourcename);
                intent.setClass(this,"paper".equals(entity.result_from) ?
                        OnePaperTaskCollectionActivity.class : OneTaskCollectionActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mDownLoadCompleteReceiver != null && mDownLoadCompleteReceiver.getDownloadId() != null) {
            unregisterReceiver(mDownLoadCompleteReceiver);
        }
        super.onDestroy();
    }

    //返回时受限处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is consumed here instead of being passed to the base class.
        // onBackPressed itself only calls the base class.
        if (keyCode == event.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Resetting lastid to 0 asks for the first page again.
        mInput.lastid = 0L;
        fetchAllChildTask(mInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // For paging, the id of the last item shown becomes the cursor for the next page.
        mInput.lastid = mAdapter.lastItemId();
        fetchAllChildTask(mInput, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is reloaded on every resume while mAdapter.isConfirmed() is false, so
        // returning from a result screen reloads the list.
        if (!mAdapter.isConfirmed()) {
            mInput.lastid = 0L;
            fetchAllChildTask(mInput, true);
        }
    }

    @Override
    protected void setContentView() {
        // Set to true here and reset to false just before leaving for MainActivityV2.
        MainConstants.isHaveInstance = true;
        View headView = LayoutInflater.from(this).inflate(R.layout.head_view_for_confirm_task, null);

        mListView = (PullToRefreshListView) findViewById(R.id.child_task);

        mListView.getRefreshableView().addHeaderView(headView);
        // BOTH enables pull-down refresh and pull-up paging, which drive the two
        // OnRefreshListener2 callbacks.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);
        mAdapter.setDetailListener(this);
        mListView.setOnRefreshListener(this);

        // The update check starts once the list is set up. The first task load happens in
        // onResume.
        checkForUpdate();
    }

    @Override
    protected void setHeader() {

    }


}
