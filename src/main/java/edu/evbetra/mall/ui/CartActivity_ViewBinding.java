/*
 * Binds CartActivity's list, select-all icon, money text and submit text by id on top of the base
 * MallActivity binding, and nulls them again on unbind.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class CartActivity_ViewBinding extends MallActivity_ViewBinding {
    private CartActivity target;

    @UiThread
    public CartActivity_ViewBinding(CartActivity target) {
        // The one-argument form searches the decor view of the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CartActivity_ViewBinding(CartActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails when an id is missing or the view has another type, and the
        // quoted field name appears in the error.
        target.mRvCart = Utils.findRequiredViewAsType(source, R.id.rv_cart, "field 'mRvCart'", RecyclerView.class);
        target.mIvSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'mIvSelectAll'", ImageView.class);
        target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
        target.mTvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
        CartActivity target = this.target;
        // A second unbind throws because target was nulled by the first. This class's fields are
        // cleared before the base class unbinds its own.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvCart = null;
        target.mIvSelectAll = null;
        target.mTvMoney = null;
        target.mTvSubmit = null;

        super.unbind();
    }
}
