/*
 * Shows a check-in dialog whose summary line counts up from 0 to the checked-day total and whose
 * seven-cell grid marks the days already checked. Callers set the day count with setCheckedDays
 * and the context and fragment manager with setHost, then call showDialog. onCreateDialog builds
 * the dialog once, reads days at that point and caches the result, so later changes to days do not
 * reach a dialog already built. makeDayItem turns days into the grid's items, and the adapter
 * reads days again when binding to pick each cell's hint and background.
 */
package edu.evbetra.parents.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.parents.model.IdAndName;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

import rx.Observable;

/**
 * 签到成功 弹窗
 *
 */
public class CheckInDialog extends DialogFragment {


    /**
     * Set by setHost; onCreateDialog falls back to the hosting activity when it is still null, and
     * the day adapter inflates its cells with it.
     */
    private Context context;
    /**
     * Number of days checked in: day cells whose 1-based number is at most this value count as
     * checked, and it is also the count-up target and the factor for the animation length.
     */
    private int days;
    /**
     * Built on the first onCreateDialog call and returned unchanged on every later call.
     */
    private Dialog dialog;
    private FragmentManager fragmentManager;
    private TextView summaryText;
    private RecyclerView daysList;

    /**
     * Formats the check_add string with the given score and renders it as HTML; it is called with
     * 0 first and then with each animated value.
     */
    private void setSummary(Context context, int addScore) {
        Spanned spanned = HtmlUtils.fromHtml(context.getString(R.string.check_add, addScore));
        summaryText.setText(spanned);
    }


    /**
     * With days = 3, the inputs 1 to 7 give "+1", "+2", "+3", "+0", "+0", "+0", "+0".
     */
    private IdAndName makeDayItem(Integer integer) {
        IdAndName script = new IdAndName();
        script.name = integer <= days ? "+" + integer : "+0";
        return script;
    }


    /**
     * Works on the dialog's own window, so it must run after the dialog exists; the height comes
     * from ParentsUtils.getMaxScreenSide() and the width matches the parent.
     */
    private void configureWindow() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.height = ParentsUtils.getMaxScreenSide();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    /**
     * Runs 200 ms per day, so 5 days count from 0 to 5 over one second; with 0 days the duration
     * is 0 and the text stays at 0.
     */
    private void startCountAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, days);
        animator.setDuration(200 * days);
        animator.addUpdateListener(animation -> {
            int anim = (int) animation.getAnimatedValue();
            setSummary(context, anim);
        });
        animator.start();
    }


    /**
     * Needs setHost to have supplied a fragment manager first; the tag is the class's simple name.
     */
    public void showDialog() {
        show(fragmentManager, getClass().getSimpleName());
    }

    public void setCheckedDays(int checkedDays) {
        this.days = checkedDays;
    }

    public void setHost(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without setHost, the activity the fragment is attached to supplies the context.
        if (this.context == null) {
            this.context = getActivity();
        }
        Context context = this.context;
        // The null check keeps the views, listeners and the animation from being set up a second
        // time if the framework asks for the dialog again.
        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.view_check_in);
            TextView msgText2 = (TextView) dialog.findViewById(R.id.tv_msg2);
            summaryText = (TextView) dialog.findViewById(R.id.tv_msg1);
            daysList = (RecyclerView) dialog.findViewById(R.id.rl_days);

            setSummary(context, 0);
            msgText2.setText(context.getString(R.string.check_continue, days));
            dialog.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dialog.dismiss());
            // No scheduler is applied, so the seven items are built and the grid is set up on the
            // calling thread before the window is configured below.
            Observable.range(1, 7)
                    .map(this::makeDayItem)
                    .toList()
                    .subscribe(items -> {
                        // Seven columns, so all seven days fit on one row.
                        daysList.setLayoutManager(new GridLayoutManager(context, 7));
                        daysList.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);
                                // Every cell gets the same right-hand gap, taken from a dimension
                                // resource.
                                outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_dp_4);
                            }
                        });
                        daysList.setAdapter(new DayAdapter(items));
                    });
            configureWindow();
            startCountAnimation();
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips the call when the fragment is already added, so a second showDialog does not add
        // it twice.
        if (!isAdded()) {
            try {
                super.show(fragmentManager, tag);
            } catch (IllegalStateException e) {
                // super.show commits a normal transaction, which throws IllegalStateException once
                // the host has saved its state; this path adds the fragment with a commit that
                // allows state loss instead.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }


    private class DayViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView countText;
        private TextView hintText;

        private DayViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            hintText = (TextView) itemView.findViewById(R.id.tv_hint);
        }

    }

    private class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {
        private List<IdAndName> items;

        private DayAdapter(List<IdAndName> items) {
            this.items = items;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public DayViewHolder createHolder(ViewGroup parentView, int layoutId) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_check_in_days, parentView, false);
            return new DayViewHolder(inflate);
        }

        /**
         * Position is 0-based, so position >= days picks the same cells that makeDayItem gave
         * "+0": with days = 3, positions 0 to 2 show the hint and the checked background, and
         * positions 3 to 6 hide the hint.
         */
        public void bindHolder(final DayViewHolder holder, int position) {

            IdAndName item = items.get(position);

            if (item == null) {
                return;
            }
            holder.nameText.setText(item.name);
            // The day label shows the 1-based day number.
            holder.countText.setText(getString(R.string.day_con, position + 1));
            holder.hintText.setVisibility(position >= days ? View.GONE : View.VISIBLE);
            holder.itemView.setBackgroundResource(position >= days ? R.drawable.bg_for_uncheckin : R.drawable.bg_for_checkin);

        }


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
