/*
 * Dialog-style screen for a push notification. onCreate parses the notification JSON from the
 * intent, picks a message by its type, and finishes at once if that extra is empty. Cancel closes
 * the screen; confirm calls jumpToActivity, which chooses a target from the finished field,
 * forwards the task fields as extras and then closes the dialog.
 */
package edu.evbetra.parents.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.model.notify.ChildNotification;

import java.util.List;

public class NotificationDialogActivity extends Activity implements View.OnClickListener {
    private TextView mContent;
    private Button mCancel;
    private Button mConfirm;
    private ChildNotification mNotification;
    /**
     * True only when a hastentask or childactivity notification had a non-empty ticker that was
     * shown; it is forwarded as the flag extra.
     */
    private boolean mFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_activity_notification);
        mContent = (TextView) findViewById(R.id.parent_notification_content);
        mCancel = (Button) findViewById(R.id.parent_notification_cancel);
        mCancel.setOnClickListener(this);
        mConfirm = (Button) findViewById(R.id.parent_notification_confirm);
        mConfirm.setOnClickListener(this);
        String ticker = getIntent().getStringExtra("ticker");
        String notification = getIntent().getStringExtra("notification");

        if (!TextUtils.isEmpty(notification)) {
            mNotification = new Gson().fromJson(notification, ChildNotification.class);
            if (null != mNotification) {
                // For these two types with an empty ticker, no text is set and mFlag stays false.
                if (mNotification.type.equals("hastentask") || mNotification.type.equals("childactivity")) {
                    if (!TextUtils.isEmpty(ticker)) {
                        mContent.setText(ticker);
                        mFlag = true;
                    }
                } else if (mNotification.type.equals("newtask")) {
                    mContent.setText(R.string.receive_new_work_notification);
                } else {
                    mContent.setText(R.string.notice_new);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_notification_cancel:
                finish();
                break;
            case R.id.parent_notification_confirm:
                jumpToActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the child whose cuid matches; with duplicates the last match wins, and with no
     * match, a null list or an empty list it returns a new empty Children instead of null.
     */
    private ParentsLoginResponse.Children findChild(List<ParentsLoginResponse.Children> children, long cuid) {
        ParentsLoginResponse.Children tmp = new ParentsLoginResponse.Children();
        if (null != children && children.size() >= 1) {
            for (ParentsLoginResponse.Children child : children) {
                if (cuid == child.cuid) {
                    tmp = child;
                }
            }
        }
        return tmp;
    }

    /**
     * finished 1 or 2 opens a collection screen, the paper one when result_from is "paper"; 3
     * opens the confirm-all screen with NEW_TASK and CLEAR_TOP; any other value opens the task
     * preview. In the first case the task id is sent as both task_id and taskId.
     */
    private void jumpToActivity(Context context) {
        Intent intent = new Intent();
        intent.putExtra("id", mNotification.id);
        intent.putExtra("rid", mNotification.rid);
        intent.putExtra("tasktype", mNotification.tasktype);
        intent.putExtra("task_id", mNotification.taskid);
        if (1 == mNotification.finished || 2 == mNotification.finished) {
            intent.putExtra("resultFrom", mNotification.result_from);
            intent.putExtra("child", findChild(MainConstants.getParentInfo().getChildren(), mNotification.studentuid));
            intent.putExtra("taskId", mNotification.taskid);
            intent.setClass(context, "paper".equals(mNotification.result_from) ? OnePaperTaskCollectionActivity.class
                    : OneTaskCollectionActivity.class);
        } else if (3 == mNotification.finished) {
            intent.setClass(context, ParentConfirmAllTaskActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.putExtra("task_name", getString(R.string.task_detail));
            intent.setClass(context, HomePreViewActivity.class);
        }
        // These extras are added for every target screen.
        intent.putExtra("studentuid", mNotification.studentuid);
        intent.putExtra("subject_id", mNotification.subjectid);
        intent.putExtra("flag", mFlag);
        intent.putExtra("tasktrackid", mNotification.tasktrackid);
        startActivity(intent);
        // The dialog closes after launching so that it does not stay behind the opened screen.
        finish();
    }
}
