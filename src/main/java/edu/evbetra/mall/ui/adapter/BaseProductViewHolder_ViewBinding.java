/*
 * Binds the five shared product views of BaseProductViewHolder by id and nulls them on unbind. The
 * cart, order and order-list holder bindings extend it; they call this constructor first and this
 * unbind last.
 */
package edu.evbetra.mall.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.mall.R;

/**
 * Butterknife生成的处理类，生成控件的绑定
 * */

public class BaseProductViewHolder_ViewBinding implements Unbinder {
  private BaseProductViewHolder target;

  @UiThread
  public BaseProductViewHolder_ViewBinding(BaseProductViewHolder target, View source) {
    this.target = target;

    // Every lookup is required: a layout without one of these ids, or with a different view type
    // there, fails when the row is bound.
    target.mSdvPicture = Utils.findRequiredViewAsType(source, R.id.sdv_picture, "field 'mSdvPicture'", SimpleDraweeView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTvScore'", TextView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
    target.mTvScoreLabel = Utils.findRequiredViewAsType(source, R.id.tv_score_label, "field 'mTvScoreLabel'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    BaseProductViewHolder target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSdvPicture = null;
    target.mTvTitle = null;
    target.mTvScore = null;
    target.mTvMoney = null;
    target.mTvScoreLabel = null;
  }
}
