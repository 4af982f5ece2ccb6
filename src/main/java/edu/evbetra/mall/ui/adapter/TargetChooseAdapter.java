/*
 * Shows IdAndName items as rows of item_target_choose, each with the item's name. A tap passes the
 * item to a click listener that is fixed at construction. Data comes from the collection passed to
 * the constructor.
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

import java.util.Collection;

public class TargetChooseAdapter extends BaseRecyclerAdapter<IdAndName, TargetChooseAdapter.ViewHolder> {
    /**
     * Final, so every row of this adapter either gets a listener or none does.
     */
    private final ValueConsumer<IdAndName> mClickListener;

    public TargetChooseAdapter(Collection<IdAndName> collection, ValueConsumer<IdAndName> clickListener) {
        super(collection);
        mClickListener = clickListener;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_target_choose;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();
        IdAndName idAndName = mDatas.get(position);
        holder.tv_target_name.setText(idAndName.getName());
        // Since the listener never changes, this check gives the same answer for every row. A
        // recycled view therefore never keeps a listener from an older binding that would not be
        // replaced.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(v -> mClickListener.accept(idAndName));
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_target_name)
        TextView tv_target_name;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
