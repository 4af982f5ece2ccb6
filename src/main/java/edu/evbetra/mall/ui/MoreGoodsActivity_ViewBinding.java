/*
 * Binds the goods grid into the activity's field by view id, failing with a named-field error if
 * it is missing or of the wrong type. unbind clears the field.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class MoreGoodsActivity_ViewBinding extends MallActivity_ViewBinding {
  private MoreGoodsActivity target;

  @UiThread
  public MoreGoodsActivity_ViewBinding(MoreGoodsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreGoodsActivity_ViewBinding(MoreGoodsActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mRvGoods = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'mRvGoods'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MoreGoodsActivity target = this.target;
    // Unbinding works only once: target is nulled below, so a second call throws
    // IllegalStateException.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mRvGoods = null;

    super.unbind();
  }
}
