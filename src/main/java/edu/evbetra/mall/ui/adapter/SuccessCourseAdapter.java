/*
 * Shows IdAndName items, one per row, with the name in tv_name of item_success_course, and reports
 * a tapped item to an optional click listener. It starts from a null collection and has no
 * constructor that takes data.
 */
package edu.evbetra.mall.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.student.module.main.entity.IdAndName;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.main.ui.adapter.BaseViewHolder;

public class SuccessCourseAdapter extends BaseRecyclerAdapter<IdAndName, SuccessCourseAdapter.ViewHolder> {
    /**
     * May stay null. It is read when a row is tapped, not when it is bound.
     */
    private ValueConsumer<IdAndName> clickListener;

    public SuccessCourseAdapter() {
        super(null);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_success_course;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();
        IdAndName idAndName = mDatas.get(position);
        holder.mTvName.setText(idAndName.getName());
        // The lambda checks clickListener at tap time, so setClickListener after binding still
        // applies to visible rows.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.accept(idAndName);
            }
        });
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    public void setClickListener(ValueConsumer<IdAndName> clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends BaseViewHolder {
        /**
         * Package-private so the binding class in this package can assign it; it is filled from
         * R.id.tv_name.
         */
        @BindView(R.id.tv_name)
        TextView mTvName;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
