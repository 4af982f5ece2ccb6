/*
 * Shows a parent the detail of one child's task, lists the child's recorded voice clips, and lets
 * the parent confirm the task. initData reads the task ids and status from the launching Intent
 * and creates one MediaPlayer. setContentView then binds views, builds an empty clip list and
 * requests the task detail, so taskInput must already be set by initData. The response fills the
 * text fields and hands the first voice list to the adapter. The adapter reports taps through
 * onPlayChanged, which drives the shared player, while progressHandler polls the position every 10
 * ms.
 */
package edu.evbetra.parents.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.adapter.VideoAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ConfirmChildTaskInput;
import edu.evbetra.parents.model.FetchDeaconTaskInput;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.common.StatusCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeaconResultActivity extends BaseActivity2 implements View.OnClickListener, VideoAdapter.PlayListener {

    /**
     * One player is shared by every row, so starting a new clip resets whatever was loaded before;
     * it is created in initData and released in onDestroy.
     */
    protected MediaPlayer player;
    private TextView nameView, articleNameView, countView, descriptionView, suggestTimeView, checkView;
    private FetchDeaconTaskInput taskInput;
    private VideoAdapter recordAdapter;
    private long tasktrackid;
    /**
     * Raw status from the Intent; only the value 3 shows the confirm control in bindViews.
     */
    private int isFinished;
    /**
     * Set in onPause to whether a clip was playing, so that onResume restarts playback only in
     * that case.
     */
    private boolean resumeOnStart;

    /**
     * Copies url and time from each voice item in order into a new VideoInfo; for null or empty
     * input it returns an empty list rather than null.
     */
    private List<VideoInfo> convertVoiceItems(List<TaskDetailInfoOutput.VoiceItem> voiceItems) {
        List<VideoInfo> list = new ArrayList<>();
        if (voiceItems != null && voiceItems.size() > 0) {
            for (int i = 0; i < voiceItems.size(); i++) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.url = voiceItems.get(i).url;
                videoInfo.duration = voiceItems.get(i).time;
                list.add(videoInfo);
            }
        }
        return list;
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        articleNameView = (TextView) findViewById(R.id.tv_article_name);
        countView = (TextView) findViewById(R.id.tv_count);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        suggestTimeView = (TextView) findViewById(R.id.tv_suggest_time);
        checkView = (TextView) findViewById(R.id.tv_check);
        checkView.setOnClickListener(this);

        // Any status other than 3 hides the confirm control, including the default 0 when the
        // extra is absent.
        if (isFinished == 3) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Both a transport error and a non-zero retcode dismiss the dialog and show the same failure
     * toast; on success the control is hidden so it cannot be submitted again from this screen.
     */
    private void confirmChildTask(long tasktrackid) {
        showProgressDialog(R.string.loading);
        ConfirmChildTaskInput confirmChildTaskInput = new ConfirmChildTaskInput();
        confirmChildTaskInput.tasktrackid = tasktrackid;
        // The request runs on the IO scheduler, and results are delivered on the main thread
        // because the handlers touch views and dialogs.
        WebService.get().submitTaskAction(confirmChildTaskInput.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.confirm_child_task_failed);
                    }

                    @Override
                    public void onNext(StatusCode info) {
                        handleStatus(info);
                    }

                    private void handleStatus(StatusCode info) {
                        dismissProgressDialog();
                        if (info.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.confirm_child_task_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.commit_successful);
                            checkView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On error the dialog is only dismissed, so the fields stay empty with no message.
     */
    private void loadTaskDetail(FetchDeaconTaskInput taskInput) {
        showProgressDialog(R.string.loading);
        WebService.get().getTaskDetail(taskInput.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<TaskDetailInfoOutput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(TaskDetailInfoOutput info) {
                        handleTaskDetail(info);
                    }

                    private void handleTaskDetail(TaskDetailInfoOutput info) {
                        dismissProgressDialog();
                        // A non-zero retcode leaves the screen unfilled and shows no toast.
                        if (info.retcode == 0) {
                            showTaskDetail(info.task_detail_info);
                            // voice_list is a list of lists, and only its first inner list is
                            // converted and shown.
                            if (info.result.voice_list != null && info.result.voice_list.size() > 0) {
                                recordAdapter.updateVideos(
                                        convertVoiceItems(info.result.voice_list.get(0)));
                            }
                        }
                    }
                });
    }

    private void showTaskDetail(TaskDetailInfoOutput.TaskDetailInfo detailInfo) {
        try {
            // resource_knowledge_desc holds JSON text with name and read_count. If parsing fails,
            // or a key is missing, the exception is printed and the remaining fields are still set
            // below. If name parses but read_count does not, the article name is shown without a
            // count.
            JSONObject descObj = new JSONObject(detailInfo.resource_knowledge_desc);
            articleNameView.setText(descObj.getString("name"));
            countView.setText(String.valueOf(descObj.getInt("read_count")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameView.setText(detailInfo.resource_name);
        descriptionView.setText(detailInfo.description);
        suggestTimeView.setText(String.valueOf(detailInfo.suggestspendtime));
    }

    private void initRecordList() {
        RecyclerView rvRecord = (RecyclerView) findViewById(R.id.rl_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecord.setLayoutManager(layoutManager);
        // The adapter starts with an empty list and is filled later by loadTaskDetail; the
        // activity registers itself to receive play callbacks.
        recordAdapter = new VideoAdapter(this, new ArrayList<VideoInfo>());
        recordAdapter.setPlayListener(this);
        rvRecord.setAdapter(recordAdapter);
    }

    @Override
    public void onPlayChanged(VideoInfo newInfo, VideoInfo oldInfo) {
        if (oldInfo == null || !TextUtils.equals(newInfo.url, oldInfo.url)) {
            try {
                player.reset();
                player.setDataSource(newInfo.url);
                player.prepare();
                player.start();
                // The first progress tick comes 10 ms after start, and each tick then schedules
                // the next.
                progressHandler.sendEmptyMessageDelayed(214, 10);
            } catch (IOException e) {
                e.printStackTrace();
                // The adapter moves its playing index to this row only after this callback, so the
                // failed row is cleared here directly.
                newInfo.is_playing = false;
                recordAdapter.notifyDataSetChanged();
            }
        } else if (newInfo.is_playing) {
            player.start();
            progressHandler.sendEmptyMessageDelayed(214, 10);
        } else {
            player.pause();
            progressHandler.removeMessages(214);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_deacon_result;
    }

    @Override
    protected void initData() {
        taskInput = new FetchDeaconTaskInput();
        // Missing extras default to 0.
        taskInput.taskid = getIntent().getLongExtra("task_id", 0);
        taskInput.suid = getIntent().getLongExtra("studentuid", 0);
        tasktrackid = getIntent().getLongExtra("tasktrackid", 0);
        isFinished = getIntent().getIntExtra("isfinished", 0);

        // The completion listener uses recordAdapter, which is assigned later in initRecordList,
        // so a clip can only finish after the list exists.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a clip ends, the adapter clears its playing row and the position polling
                // stops.
                recordAdapter.stopPlaying();
                progressHandler.removeMessages(214);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm control is routed here; the header back button has its own listener.
        switch (v.getId()) {
            case R.id.tv_check:
                confirmChildTask(tasktrackid);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and all pending 214 messages are dropped. Otherwise the
        // self-reposting tick would keep calling into a released player.
        if (player != null) {
            player.release();
        }
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            try {
                // The playing state is saved before pausing. If pause throws, the player is reset,
                // so the loaded clip and its position are lost.
                resumeOnStart = player.isPlaying();
                player.pause();
            } catch (Exception e) {
                player.reset();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            try {
                // Playback restarts only if a clip was playing when the activity paused.
                if (resumeOnStart) {
                    player.start();
                }
            } catch (Exception e) {
                player.reset();
            }
        }
    }

    @Override
    protected void setContentView() {
        // Order matters: showTaskDetail writes into the views bound here, and handleTaskDetail
        // uses the adapter created by initRecordList, so both must exist before the request
        // returns.
        bindViews();
        initRecordList();
        loadTaskDetail(taskInput);
    }

    @Override
    protected void setHeader() {
        // The header's confirm icon is hidden, and the back icon simply finishes the activity.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeaconResultActivity.this.finish();
                    }
                });
        ((TextView) findViewById(R.id.parent_title_content)).setText(
                R.string.task_detail);
    }

    // Message 214 re-posts itself every 10 ms to push the playback position to the adapter
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 214:
                    // The null check covers a tick arriving before the list is set up. Position
                    // and duration are read in milliseconds from the shared player on every tick.
                    if (recordAdapter != null) {
                        recordAdapter.updateProgress(player.getCurrentPosition(), player.getDuration());
                    }
                    progressHandler.sendEmptyMessageDelayed(214, 10);
                    break;
            }
        }
    };
}
