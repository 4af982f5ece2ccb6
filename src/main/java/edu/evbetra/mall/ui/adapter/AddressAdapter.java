/*
 * Recycler adapter for region Node rows. Each row comes from item_address, and onCreateViewHolder
 * wraps the row in a ViewHolder whose tv_name is bound through @BindView. onBindViewHolder reads
 * mDatas, which BaseRecyclerAdapter holds, writes the node name, and sets a click handler. That
 * handler passes the bound node to the consumer set through setMClickListener.
 */
package edu.evbetra.mall.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.address.Node;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.main.ui.adapter.BaseViewHolder;

/**
 * Lists region nodes by name; the tapped node goes to the click listener.
 */
public class AddressAdapter extends BaseRecyclerAdapter<Node, AddressAdapter.ViewHolder> {
    /**
     * May stay null; taps are then ignored.
     */
    private ValueConsumer<Node> mClickListener;

    @Override
    protected int getItemLayout() {
        return R.layout.item_address;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Node node = mDatas.get(position);
        holder.tv_name.setText(node.getName());
        // The node is captured when the row is bound, but the listener is read at tap time, so a
        // listener set after binding still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.accept(node);
            }
        });
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    /**
     * Returns this so the adapter can be configured in a chain.
     */
    public AddressAdapter setMClickListener(ValueConsumer<Node> mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
