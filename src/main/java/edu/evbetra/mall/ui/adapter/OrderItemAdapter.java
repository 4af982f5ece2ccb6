/*
 * Shows cart items as read-only order lines: the shared product views plus a quantity label.
 * Unlike the cart adapter, it sets no listeners and changes nothing in the cart.
 */
package edu.evbetra.mall.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class OrderItemAdapter extends BaseRecyclerAdapter<CartItem, OrderItemAdapter.ViewHolder> {

    private final ValueConsumer<CartItem> mClickListener;

    public OrderItemAdapter(Collection<CartItem> cartItems, ValueConsumer<CartItem> clickListener) {
        super(cartItems);
        mClickListener = clickListener;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_order;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();

        final CartItem item = mDatas.get(position);
        // After the shared product fields are filled, the quantity is shown with an x prefix, so a
        // count of 3 reads x3.
        holder.bind(item);


        //设置数量
        holder.mTvCount.setText("x" + item.getCount());

        MallContext.get();
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends BaseProductViewHolder {
        @BindView(R.id.tv_count)
        TextView mTvCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
