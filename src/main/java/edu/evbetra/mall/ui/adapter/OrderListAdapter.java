/*
 * Lists placed orders. Each OrderItem is turned into a Product with one price package, so the
 * shared BaseProductViewHolder.bind can show its picture, name, score and fee. The row then adds
 * quantity, paid time, an order status label and an express button. Row taps go to the click
 * listener given to the constructor or to setMClickListener. Express taps go to the listener set
 * with setMExpressListener and do nothing until one is set.
 */
package edu.evbetra.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.OrderItem;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;
import java.util.Collections;

public class OrderListAdapter extends BaseRecyclerAdapter<OrderItem, OrderListAdapter.ViewHolder> {

    private ValueConsumer<OrderItem> mClickListener;
    private ValueConsumer<OrderItem> mExpressListener;

    public OrderListAdapter(Collection<OrderItem> cartItems, ValueConsumer<OrderItem> clickListener) {
        super(cartItems);
        mClickListener = clickListener;
    }

    /**
     * The package's current price is the order's total fee, converted with Double.valueOf, so the
     * price field shows the order's fee.
     */
    private Product toProduct(OrderItem originOrderItem) {
        return new Product()
                .setImg(originOrderItem.getImg())
                .setPrice_pacakge(Collections.singletonList(new PricePacakge()
                        .setIntegral(originOrderItem.getIntegral())
                        .setName(originOrderItem.getProduct__name())
                        .setCurrent_price(Double.valueOf(originOrderItem.getTotal_fee()))));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_mall_order_list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context appContext = holder.itemView.getContext().getApplicationContext();

        final OrderItem item = mDatas.get(position);
        holder.bind(toProduct(item));


        //设置数量
        holder.mTvCount.setText("x" + item.getQuantity());

        //设置时间
        DateTime dateTime = DateTime.getDateTime(item.getPaiddatetime());
        // The separator between day and hour is passed as a format argument, so the format
        // resource decides how year, month, day, hour and minute are laid out.
        String time = appContext.getResources().getString(R.string.mall_order_time_format, dateTime.year, dateTime.month, dateTime.day, " ", dateTime.hour, dateTime.minute);
        holder.mTvTime.setText(time);

        /*"order_status": 0//订单状态  0 待发货,1 已发货,2 拒绝发货,3 取消订单*/
        boolean isCourseware = item.getProduct__producttype() == 1;
        // Product type 1 hides the status label. The text is still set below, so the label is
        // ready when the holder is reused for another type.
        holder.mTvStatus.setVisibility(isCourseware ? View.GONE : View.VISIBLE);
        // Any code other than 0 to 3 sets no text, so a recycled holder keeps its previous label.
        if (item.getOrder_status() == 0) { //待发货
            holder.mTvStatus.setText(R.string.mall_wait_trade);
        } else if (item.getOrder_status() == 1) {
            holder.mTvStatus.setText(R.string.mall_already_trade);
        } else if (item.getOrder_status() == 2) {
            holder.mTvStatus.setText(R.string.mall_no_trade);
        } else if (item.getOrder_status() == 3) {
            holder.mTvStatus.setText(R.string.mall_order_cancel);
        }

        // The express button tracks this row's order; it shows whenever the order has a tracking
        // number (the check below decides).
        holder.mTvExpress.setOnClickListener(v -> {
            if (mExpressListener != null) {
                mExpressListener.accept(item);
            }
        });
        // The express-code check right after replaces this status-based visibility, so the final
        // state depends only on whether a tracking code exists.
        if (item.getOrder_status() == 1) {
            holder.mTvExpress.setVisibility(View.VISIBLE);
        } else {
            holder.mTvExpress.setVisibility(View.INVISIBLE);
        }
        //物流单号为空 不显示查看物流
        if (TextUtils.isEmpty(item.getExpress_code())) {
            // INVISIBLE keeps the button's space, so rows line up whether or not it is shown.
            holder.mTvExpress.setVisibility(View.INVISIBLE);
        } else {
            holder.mTvExpress.setVisibility(View.VISIBLE);
        }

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

    public OrderListAdapter setMClickListener(ValueConsumer<OrderItem> mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    /**
     * Until this is called, taps on the express button are ignored.
     */
    public OrderListAdapter setMExpressListener(ValueConsumer<OrderItem> mExpressListener) {
        this.mExpressListener = mExpressListener;
        return this;
    }

    public static class ViewHolder extends BaseProductViewHolder {
        @BindView(R.id.tv_count)
        TextView mTvCount;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_status)
        TextView mTvStatus;
        @BindView(R.id.tv_express)
        TextView mTvExpress;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
