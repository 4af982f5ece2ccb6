/*
 * Lists unchecked tasks in a ListView, each row with the task name, a finish time and a confirm
 * action. Tapping the action, throttled per bound row, sends the task id to WebService on an IO
 * thread. The reply is handled on the main thread: failures get a toast, and a full-screen detail
 * popup opens. The popup's check button passes the task to the DetailListener and closes it. The
 * confirmed flag, read through isConfirmed, becomes true when a server reply arrives and false
 * when that button is tapped.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AllChildUncheckedTaskListInfo;
import edu.evbetra.parents.model.ConfirmChildTaskInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UncheckedTaskAdapter extends BaseAdapter {
    private Context context;
    private List<AllChildUncheckedTaskListInfo.OneUnCheckItem> tasks;
    private DetailListener detailListener;
    private boolean confirmed;


    public UncheckedTaskAdapter(Context context, List<AllChildUncheckedTaskListInfo.OneUnCheckItem> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    private void showDetailPopup(final Context context, final View itemView, final AllChildUncheckedTaskListInfo.OneUnCheckItem task) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_task_detail, null);
        final TextView tv_check = (TextView) view.findViewById(R.id.tv_check);
        // Fills the whole window and is not focusable. Only the tv_check handler below calls
        // dismiss.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != detailListener) {
                    detailListener.intentToDetail(task);
                }
                popupWindow.dismiss();
                confirmed = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        // itemView only supplies the window to show in. The popup sits at the bottom with zero
        // offsets and uses the given animation style.
        popupWindow.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
    }

    private class TaskViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView actionView;
    }

    /**
     * Returns 0 when there is no task. Otherwise returns the id of the last task.
     */
    public long lastItemId() {
        if (null == tasks || tasks.isEmpty()) {
            return 0;
        }
        return tasks.get(tasks.size() - 1).id;
    }

    /**
     * asNew true clears the current tasks before adding; false appends after them. A null list
     * changes nothing. The constructor's list must be non-null and mutable.
     */
    public void appendTasks(List<AllChildUncheckedTaskListInfo.OneUnCheckItem> tasks, boolean asNew) {
        if (null != tasks) {
            if (asNew) {
                this.tasks.clear();
            }
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }
    }

    private void confirmTask(final Context context, final AllChildUncheckedTaskListInfo.OneUnCheckItem task, final View itemView) {

        ConfirmChildTaskInput confirmInput = new ConfirmChildTaskInput();
        // The server identifies the task by task.id, the same field lastItemId returns for the
        // last row.
        confirmInput.tasktrackid = task.id;
        Subscriber<StatusCode> confirmSubscriber = new Subscriber<StatusCode>() {


            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures to connect or to resolve the host get the network message; any other
                // error gets the confirm-failed message.
                if (e instanceof ConnectException || e instanceof UnknownHostException) {
                    ToastUtils.showToast(context, R.string.network_fail);
                } else {

                    ToastUtils.showToast(context, R.string.confirm_child_task_failed);
                }
            }

            @Override
            public void onNext(StatusCode statusCode) {
                handleStatus(statusCode);
            }

            public void handleStatus(StatusCode status) {
                // A nonzero return code adds a failure toast, but the popup opens and confirmed is
                // set in both cases.
                if (status.getRetcode() != 0) {
                    ToastUtils.showToast(context, R.string.confirm_child_task_failed);
                }
                showDetailPopup(context, itemView, task);
                confirmed = true;
            }

        };


        // Work is subscribed on the IO scheduler and observed on the main thread, so the
        // subscriber's toasts and popup run on the UI thread.
        WebService.get().submitTaskAction(confirmInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(confirmSubscriber);
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int i) {
        // With a null list an empty item is returned in place of null. With a list, an
        // out-of-range index still throws from get.
        return tasks == null ? new AllChildUncheckedTaskListInfo.OneUnCheckItem() : tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }


    /**
     * Each instance keeps its own lastClickTime. Since getView makes a new one on every bind, the
     * throttle window restarts when a row is rebound.
     */
    private class ConfirmClickListener implements View.OnClickListener {
        private Context context;
        private View itemView;
        private AllChildUncheckedTaskListInfo.OneUnCheckItem task;
        private long lastClickTime = 0;

        private ConfirmClickListener(Context context, View itemView, AllChildUncheckedTaskListInfo.OneUnCheckItem task) {
            this.context = context;
            this.itemView = itemView;
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            // Clicks less than or equal to 2000 ms after the last accepted one are dropped. With a
            // click at t, a tap at t+1500 is ignored and one at t+2500 is sent. lastClickTime
            // starts at 0, so the first click always passes.
            if (time - lastClickTime > 2000) {
                lastClickTime = time;
                confirmTask(context, task, itemView);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TaskViewHolder viewHolder;

        // A fresh view gets a holder stored in its tag. A recycled convertView reuses that holder,
        // so lookups by id happen once per view.
        if (null == view) {
            viewHolder = new TaskViewHolder();
            // Inflated with a null parent, so the root's layout_ attributes give no layout params.
            view = LayoutInflater.from(context).inflate(R.layout.item_for_all_child_unchecked_task, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_task_name);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_publish_time);
            viewHolder.actionView = (TextView) view.findViewById(R.id.tv_submit);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TaskViewHolder) view.getTag();
        }
        final AllChildUncheckedTaskListInfo.OneUnCheckItem task = tasks.get(position);
        // For a null task the row keeps the text and click listener from its earlier binding.
        if (task != null) {
            viewHolder.nameView.setText(task.resourcename);
            viewHolder.timeView.setText(ParentsUtils.formatChineseMonthDayTime(task.finishtime));
            viewHolder.actionView.setOnClickListener(new ConfirmClickListener(context, view, task));
        }
        return view;
    }

    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public interface DetailListener {
        public void intentToDetail(AllChildUncheckedTaskListInfo.OneUnCheckItem task);
    }
}
