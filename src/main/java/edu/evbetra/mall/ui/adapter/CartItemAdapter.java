/*
 * Lists cart items, each with a select toggle, a quantity stepper and a row-click callback. Every
 * change made in a row is written at once to the shared MallContext and saved with saveCart.
 */
package edu.evbetra.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bigkoo.snappingstepper.SnappingStepper;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.student.util.ToastHelper;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class CartItemAdapter extends BaseRecyclerAdapter<CartItem, CartItemAdapter.ViewHolder> {

    private final ValueConsumer<CartItem> mClickListener;

    public CartItemAdapter(Collection<CartItem> cartItems, ValueConsumer<CartItem> clickListener) {
        super(cartItems);
        mClickListener = clickListener;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_cart;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Used only for the overflow toast in the stepper listener.
        Context appContext = holder.itemView.getContext().getApplicationContext();

        final CartItem item = mDatas.get(position);
        holder.bind(item);


        //增加1
        final int maxAmount = item.getTotal_count() + 1;
        //修改为已选状态
        holder.mIvSelect.setActivated(item.isSelected());


        // The stepper allows 1 to total_count + 1, and reaching the top value is treated as
        // overflow, so the usable maximum is total_count. With total_count 5, the stepper can
        // reach 6, which shows the toast and snaps back to 5.
        holder.mStepper.setMinValue(1);
        holder.mStepper.setMaxValue(maxAmount);
        //设置选中数量
        holder.mStepper.setValue(item.getCount());

        MallContext mallContext = MallContext.get();
        // Listeners are set on every bind, replacing those left by the item this recycled holder
        // showed before.
        holder.mStepper.setOnValueChangeListener((v, i) -> {

            //先判断是否已经加到最大值了
            if (i >= maxAmount) {
                //提示数量超出
                ToastHelper.show(appContext, R.string.mall_count_overflow);
                //设置值为最大值
                holder.mStepper.setValue(maxAmount - 1);
                //不执行以下修改数量功能
                return;
            }

            // Only values below maxAmount get here; each step stores the new count and saves the
            // whole cart.
            mallContext.setToAmount(item, i);
            mallContext.saveCart();
        });
        holder.mIvSelect.setOnClickListener(v -> {
            // The new state is the opposite of the icon's current activation, not of the item's
            // stored flag.
            boolean selected = !v.isActivated();
            holder.mIvSelect.setActivated(selected);
            mallContext.select(item, selected);
            mallContext.saveCart();
        });

        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.accept(item);
            }
        });
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends BaseProductViewHolder {
        @BindView(R.id.iv_select)
        ImageView mIvSelect;
        @BindView(R.id.stepper)
        SnappingStepper mStepper;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
