/*
 * Shows a full-width panel under the status bar where the user picks a preset range (types 1, 2,
 * 3) or a custom start and end date (type 4) on an embedded TimeFilterView wheel. Callers set it
 * up through the chained setContext, setCallback and setState before showing it. onCreateDialog
 * builds the Dialog, wires the listeners in initViews, sizes the window and paints the state. Each
 * click or wheel report changes the one TimeFilterState and then calls updateUi to recolour the
 * labels and rewrite both dates. Confirm passes that same state object to the callback only when
 * start is before end.
 */
package edu.evbetra.parents.view.timefilter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.model.common.DateTime;
import edu.evbetra.parents.utils.callback.Callback;
import edu.evbetra.parents.utils.DisplayUtil;
import edu.evbetra.parents.utils.ParentsUtils;

public class TimeFilterDialog extends DialogFragment {
    private Dialog dialog;
    private Context context;
    private TextView allView;
    private TextView weekView;
    private TextView monthView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TimeFilterView timeFilterView;
    /**
     * Owned by the dialog for its whole life: setState copies values into it, and the confirm
     * callback receives this very instance rather than a copy.
     */
    private final TimeFilterState state = new TimeFilterState();
    private ImageView allIcon;
    private ImageView weekIcon;
    private ImageView monthIcon;
    /**
     * modeStart and modeEnd send wheel values into startTime or endTime; modePreset means wheel
     * reports are ignored unless the user starts a drag.
     */
    private static int modeStart = 1;
    private static int modeEnd = 2;
    private static int modePreset = 3;
    private int mode = modePreset;

    private Callback<TimeFilterState> callback;
    private TextView clearView;
    private TextView confirmView;


    private void initViews() {
        allView = dialog.findViewById(R.id.tv_all);
        weekView = dialog.findViewById(R.id.tv_week);
        monthView = dialog.findViewById(R.id.tv_month);
        startTimeView = dialog.findViewById(R.id.tv_start_time);
        endTimeView = dialog.findViewById(R.id.tv_end_time);
        timeFilterView = dialog.findViewById(R.id.tfv);
        allIcon = dialog.findViewById(R.id.iv_all);
        weekIcon = dialog.findViewById(R.id.iv_week);
        monthIcon = dialog.findViewById(R.id.iv_month);
        clearView = dialog.findViewById(R.id.tv_clear);
        confirmView = dialog.findViewById(R.id.tv_confirm);

        // Preset clicks let setType recompute both bounds from the clock, and they return mode to
        // preset so later wheel reports cannot overwrite the preset range.
        allView.setOnClickListener(view -> {
            state.setType(1);
            mode = modePreset;
            updateUi();
        });
        monthView.setOnClickListener(view -> {
            mode = modePreset;
            state.setType(3);
            updateUi();
        });
        weekView.setOnClickListener(view -> {
            mode = modePreset;
            state.setType(2);
            updateUi();
        });


        // setType(4) keeps the current bounds, so the wheel scrolls to the existing start; that
        // scroll later comes back through the consumer as an idle report and is written to
        // startTime because mode is already modeStart.
        startTimeView.setOnClickListener(view -> {
            state.setType(4);
            timeFilterView.setTime(state.getStartTime());
            mode = modeStart;
            updateUi();
        });

        endTimeView.setOnClickListener(view -> {
            state.setType(4);
            timeFilterView.setTime(state.getEndTime());
            mode = modeEnd;
            updateUi();
        });

        // The wheel reports with draging true when a drag begins, before any movement, and with
        // false after each list settles.
        timeFilterView.setConsumer((time, draging) -> {
            //手势来源时
            if (draging) {
                if (mode == modeEnd || mode == modeStart) {
                    //1、之前正在操作状态不变
                } else {
                    //2、之前正在精选模式
                    mode = modeStart;
                    state.setType(4);
                }
            }
            //字段选中时
            if (mode == modeStart) {
                state.setStartTime(time);
            } else if (mode == modeEnd) {
                state.setEndTime(time);
            }
            // In preset mode, idle reports from programmatic scrolls (such as the wheel's initial
            // jump to the current day) leave the display untouched.
            if (mode != modePreset) {
                updateUi();
            }
        });

        //清空
        clearView.setOnClickListener(view -> {
            // Clear selects type 3, so it yields the same range as the month preset.
            state.setType(3);
            updateUi();
        });

        //确定
        confirmView.setOnClickListener(view -> {
            // Equal bounds are rejected too; the dialog stays open and shows the error toast.
            if (state.getStartTime() >= state.getEndTime()) {
                ToastUtils.showToast(context, R.string.error_time_filter);
            } else {
                if (callback != null) {
                    callback.onResult(state);
                }
                dismissAllowingStateLoss();
            }
        });
        // Outside touches do not cancel the dialog itself, so this layout view is what dismisses
        // it when tapped.
        dialog.findViewById(R.id.touch_outside).setOnClickListener(v -> dismissAllowingStateLoss());
        updateUi();
    }

    /**
     * Long.MAX_VALUE is displayed as the current day, and 0 is displayed as "-"; after setType(1)
     * the start is 0, so the all preset shows "-" as its start. Other values are formatted as a
     * zero-padded year-month-day string.
     */
    private void setDateText(TextView textView, long time) {
        long now = System.currentTimeMillis();
        if (time == Long.MAX_VALUE) {
            time = now;
        }
        String dateText;
        if (time == 0) {
            dateText = "-";
        } else {
            DateTime dateTime = DateTime.from(time);
            dateText = String.format("%4d-%02d-%02d", dateTime.year, dateTime.month, dateTime.day);
        }
        textView.setText(dateText);
    }

    /**
     * Every label is first reset to the gray colour and every icon hidden, then only the current
     * type is highlighted; type 4 colours both date labels and shows no icon, and any other type
     * leaves everything unset.
     */
    private void updateUi() {
        //unsetState
        int unsetColor = context.getResources().getColor(R.color.yjyx_gray);
        int setColor = context.getResources().getColor(R.color.colorPrimary2);
        allView.setTextColor(unsetColor);
        weekView.setTextColor(unsetColor);
        monthView.setTextColor(unsetColor);
        startTimeView.setTextColor(unsetColor);
        endTimeView.setTextColor(unsetColor);
        allIcon.setVisibility(View.GONE);
        monthIcon.setVisibility(View.GONE);
        weekIcon.setVisibility(View.GONE);
        //setState
        switch (state.getType()) {
            case 1:
                allView.setTextColor(setColor);
                allIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                weekView.setTextColor(setColor);
                weekIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                monthView.setTextColor(setColor);
                monthIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                startTimeView.setTextColor(setColor);
                endTimeView.setTextColor(setColor);
                break;
        }
        setDateText(startTimeView, state.getStartTime());
        setDateText(endTimeView, state.getEndTime());
    }

    /**
     * The window is pinned to the top and offset by the status bar height plus the 88dp dimension,
     * with its height set so it reaches the bottom. Example: status bar 60 px and dimension 264 px
     * give y = 324, and a longest screen side of 1920 gives height 1596.
     */
    private void setupWindow() {
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.TOP);
        params.y = DisplayUtil.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.dimen_dp_88);
        params.height = ParentsUtils.getMaxScreenSide() - params.y;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    public TimeFilterDialog setContext(Context context) {
        this.context = context;
        return this;
    }

    public TimeFilterDialog setCallback(Callback<TimeFilterState> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A null argument leaves the defaults. setType runs first, so for types 1 to 3 the bounds are
     * recomputed from the clock before being overwritten by the copied values; for type 4 the
     * setters add their fixed offset to the copied values.
     */
    public TimeFilterDialog setState(TimeFilterState state) {
        if (state != null) {
            this.state.setType(state.getType());
            this.state.setStartTime(state.getStartTime());
            this.state.setEndTime(state.getEndTime());
        }
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The context falls back to the host activity when setContext was not called.
        if (context == null) context = getActivity();
        // The Dialog is built only once and cached, so later calls return the same instance with
        // its listeners and views already wired.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.anim_activity);
            dialog.setContentView(R.layout.dialog_time_filter);
            dialog.setCanceledOnTouchOutside(false);
            initViews();
            setupWindow();
            updateUi();
        }
        return dialog;
    }
}
