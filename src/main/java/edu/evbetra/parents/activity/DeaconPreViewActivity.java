/*
 * Shows the details of a preview task. initData reads the task from the "content" extra.
 * setContentView binds the text views and calls loadPreview, which fetches the homework for the
 * task's id on an io thread and passes the reply, on the main thread, to handleHomework. On
 * retcode 0, showTaskInfo fills the views from both the fetched task info and the task carried in
 * the intent.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.common.Homework;
import edu.evbetra.parents.model.parents.ParentsHomeWorkInfo;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeaconPreViewActivity extends BaseActivity2 {
    /**
     * Supplies the task id for the request and the description and suggested time shown.
     * loadPreview reads it, so the "content" extra is required.
     */
    private ParentsHomeWorkInfo.LatestTaskItem latestTask;

    private TextView tvName;
    private TextView tvArticleName;
    private TextView tvCount;
    private TextView tvDescription;
    private TextView tvSuggestTime;

    /**
     * Must run before showTaskInfo, which writes to all five views.
     */
    private void bindViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvArticleName = (TextView) findViewById(R.id.tv_article_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvSuggestTime = (TextView) findViewById(R.id.tv_suggest_time);
    }

    private void showTaskInfo(Homework.TaskInfo taskInfo) {
        try {
            // The knowledge description is JSON text holding "name" and "read_count". If it fails
            // to parse or lacks a key, the exception is printed, and any of these two views not
            // yet written keep their old text, while the fields below are still filled.
            JSONObject knowledge = new JSONObject(taskInfo.relatedresourceknowledgedesc);
            tvArticleName.setText(knowledge.getString("name"));
            tvCount.setText(String.valueOf(knowledge.getInt("read_count")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvName.setText(taskInfo.relatedresourcename);
        tvDescription.setText(latestTask.task__description);
        tvSuggestTime.setText(String.valueOf(latestTask.task__suggestspendtime));
    }

    private void loadPreview() {
        showProgressDialog(R.string.loading);
        WebService.get()
                .getHomework("preview", latestTask.task_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Homework>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed request closes the dialog and shows the fetch-failed toast; no task
                    // details are shown.
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(Homework homework) {
                        handleHomework(homework);
                    }
                });
    }

    /**
     * A non-zero retcode only closes the dialog: no message is shown and no data is filled.
     */
    public void handleHomework(Homework homework) {
        dismissProgressDialog();
        if (homework.getRetcode() == 0) {
            showTaskInfo(homework.task_info);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_deacon_preview;
    }

    @Override
    protected void initData() {
        latestTask = (ParentsHomeWorkInfo.LatestTaskItem) getIntent().getSerializableExtra("content");
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.parent_title_content))
                .setText(R.string.task_detail);
    }

    @Override
    protected void setContentView() {
       // The views are bound before the request starts, so the reply always has views to fill.
       bindViews();
       loadPreview();
    }
}
