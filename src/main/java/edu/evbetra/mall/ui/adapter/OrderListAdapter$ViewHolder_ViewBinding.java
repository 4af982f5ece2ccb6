/*
 * Extends the base product binding with the order-list row's count, time, status and express
 * views. The constructor binds the shared views first. unbind clears these four and then hands
 * over to the base class, throwing on a second call.
 */
package edu.evbetra.mall.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import edu.evbetra.mall.R;

/**
 * Butterknife生成的处理类，生成控件的绑定
 * */

public class OrderListAdapter$ViewHolder_ViewBinding extends BaseProductViewHolder_ViewBinding {
  private OrderListAdapter.ViewHolder target;

  @UiThread
  public OrderListAdapter$ViewHolder_ViewBinding(OrderListAdapter.ViewHolder target, View source) {
    super(target, source);
    this.target = target;

    // Each of these ids must exist in the row layout as a TextView, or binding fails for the whole
    // row.
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvExpress = Utils.findRequiredViewAsType(source, R.id.tv_express, "field 'mTvExpress'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCount = null;
    target.mTvTime = null;
    target.mTvStatus = null;
    target.mTvExpress = null;

    super.unbind();
  }
}
