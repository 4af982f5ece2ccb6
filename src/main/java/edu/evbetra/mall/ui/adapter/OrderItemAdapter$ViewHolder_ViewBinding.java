/*
 * Extends the base product binding with the order row's count label. It binds the label after the
 * shared views and clears it before them.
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

public class OrderItemAdapter$ViewHolder_ViewBinding extends BaseProductViewHolder_ViewBinding {
  private OrderItemAdapter.ViewHolder target;

  @UiThread
  public OrderItemAdapter$ViewHolder_ViewBinding(OrderItemAdapter.ViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    // A repeated unbind throws here, since the first call already set target to null.
    OrderItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCount = null;

    super.unbind();
  }
}
