/*
 * Binds the views of the order confirmation layout to fields of its activity, and clears them
 * again. The two-argument constructor first lets the superclass bind its own fields. It then looks
 * up each layout id under the given root view and assigns it with a type check. unbind reverses
 * this and hands over to the superclass last. A binding can be unbound once only.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class OrderConfirmActivity_ViewBinding extends MallActivity_ViewBinding {
  /**
   * Held only so unbind can reach the activity's fields; set to null on unbind, which is how a
   * second unbind is detected.
   */
  private OrderConfirmActivity target;

  @UiThread
  public OrderConfirmActivity_ViewBinding(OrderConfirmActivity target) {
    // The window's decor view is the root, so each id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderConfirmActivity_ViewBinding(OrderConfirmActivity target, View source) {
    // The superclass binds its fields before this class assigns its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is absent under source or the view
    // is not of the given class; the quoted field name is what that error message shows.
    target.mStudentTitleContent = Utils.findRequiredViewAsType(source, R.id.student_title_content, "field 'mStudentTitleContent'", TextView.class);
    target.mTvShipName = Utils.findRequiredViewAsType(source, R.id.tv_ship_name, "field 'mTvShipName'", TextView.class);
    target.mTvShipPhone = Utils.findRequiredViewAsType(source, R.id.tv_ship_phone, "field 'mTvShipPhone'", TextView.class);
    target.mIvEditAddress = Utils.findRequiredViewAsType(source, R.id.iv_edit_address, "field 'mIvEditAddress'", ImageView.class);
    target.mTvShipAddress = Utils.findRequiredViewAsType(source, R.id.tv_ship_address, "field 'mTvShipAddress'", TextView.class);
    target.mRvCart = Utils.findRequiredViewAsType(source, R.id.rv_cart, "field 'mRvCart'", RecyclerView.class);
    target.mTvTargetName = Utils.findRequiredViewAsType(source, R.id.tv_target_name, "field 'mTvTargetName'", TextView.class);
    target.mIvSelectTarget = Utils.findRequiredViewAsType(source, R.id.iv_select_target, "field 'mIvSelectTarget'", ImageView.class);
    target.mTvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTvScore'", TextView.class);
    target.mTvLabelMoney = Utils.findRequiredViewAsType(source, R.id.tv_label_money, "field 'mTvLabelMoney'", TextView.class);
    target.mTvYuan = Utils.findRequiredViewAsType(source, R.id.tv_yuan, "field 'mTvYuan'", TextView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
    target.mTvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
    target.mFlSelectTarget = Utils.findRequiredViewAsType(source, R.id.fl_select_target, "field 'mFlSelectTarget'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    OrderConfirmActivity target = this.target;
    // A second unbind lands here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStudentTitleContent = null;
    target.mTvShipName = null;
    target.mTvShipPhone = null;
    target.mIvEditAddress = null;
    target.mTvShipAddress = null;
    target.mRvCart = null;
    target.mTvTargetName = null;
    target.mIvSelectTarget = null;
    target.mTvScore = null;
    target.mTvLabelMoney = null;
    target.mTvYuan = null;
    target.mTvMoney = null;
    target.mTvSubmit = null;
    target.mFlSelectTarget = null;

    // The superclass is unbound last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
