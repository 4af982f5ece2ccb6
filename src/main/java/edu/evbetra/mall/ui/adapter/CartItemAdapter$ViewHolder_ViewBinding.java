/*
 * Extends the base product binding with the cart row's select icon and quantity stepper.
 */
package edu.evbetra.mall.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.bigkoo.snappingstepper.SnappingStepper;

import edu.evbetra.mall.R;

/**
 * Butterknife生成的处理类，生成控件的绑定
 * */

public class CartItemAdapter$ViewHolder_ViewBinding extends BaseProductViewHolder_ViewBinding {
  private CartItemAdapter.ViewHolder target;

  @UiThread
  public CartItemAdapter$ViewHolder_ViewBinding(CartItemAdapter.ViewHolder target, View source) {
    // The base binding fills the shared product views first; this class then adds its two fields.
    super(target, source);
    this.target = target;

    target.mIvSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", ImageView.class);
    target.mStepper = Utils.findRequiredViewAsType(source, R.id.stepper, "field 'mStepper'", SnappingStepper.class);
  }

  @Override
  public void unbind() {
    // A repeated unbind throws here before reaching the base class. Otherwise it clears its own
    // two fields, then lets the base class clear the shared ones.
    CartItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSelect = null;
    target.mStepper = null;

    super.unbind();
  }
}
