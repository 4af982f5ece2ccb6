/*
 * Connects MallHomeActivity's ten bound views to the layout and sends clicks on the two "more"
 * text views to MallHomeActivity.onClick through debouncing listeners. The two clickable views are
 * also kept in fields of this binding, so unbind can still remove their listeners after the
 * activity's fields are nulled. The base MallActivity binding runs first in the constructor and
 * last in unbind.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class MallHomeActivity_ViewBinding extends MallActivity_ViewBinding {
    private MallHomeActivity target;

    /**
     * Kept so unbind can detach the click listeners after target.mTvMoreCource and
     * target.mTvMoreGoods are already null.
     */
    private View mTvMoreCourceView;
    private View mTvMoreGoodsView;

    @UiThread
    public MallHomeActivity_ViewBinding(MallHomeActivity target) {
        // The one-argument form searches the decor view of the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MallHomeActivity_ViewBinding(MallHomeActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mTvMySocre = Utils.findRequiredViewAsType(source, R.id.tv_my_socre, "field 'mTvMySocre'", TextView.class);
        View view;
        // findRequiredView and then castView, because the view is needed both as the typed field
        // and as a plain View for the listener. The description names the field and the method for
        // the error message.
        view = Utils.findRequiredView(source, R.id.tv_more_cource, "field 'mTvMoreCource' and method 'onClick'");
        target.mTvMoreCource = Utils.castView(view, R.id.tv_more_cource, "field 'mTvMoreCource'", TextView.class);
        mTvMoreCourceView = view;
        // DebouncingOnClickListener drops clicks that arrive right after one it has just handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The same onClick serves both views and tells them apart by id.
                target.onClick(view);
            }
        });

        target.mRvCourse = Utils.findRequiredViewAsType(source, R.id.rv_course, "field 'mRvCourse'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_more_goods, "field 'mTvMoreGoods' and method 'onClick'");
        target.mTvMoreGoods = Utils.castView(view, R.id.tv_more_goods, "field 'mTvMoreGoods'", TextView.class);
        mTvMoreGoodsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.mRvGoods = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'mRvGoods'", RecyclerView.class);
        target.mTvCartAmount = Utils.findRequiredViewAsType(source, R.id.tv_cart_amount, "field 'mTvCartAmount'", TextView.class);
        target.mFlCart = Utils.findRequiredViewAsType(source, R.id.fl_cart, "field 'mFlCart'", FrameLayout.class);
        target.mTvMyOrder = Utils.findRequiredViewAsType(source, R.id.tv_my_order, "field 'mTvMyOrder'", TextView.class);
        target.mLlCourse = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'mLlCourse'", LinearLayout.class);
        target.mLlGoods = Utils.findRequiredViewAsType(source, R.id.ll_goods, "field 'mLlGoods'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MallHomeActivity target = this.target;
        // A null target means unbind has already run, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvMySocre = null;
        target.mTvMoreCource = null;
        target.mRvCourse = null;
        target.mTvMoreGoods = null;
        target.mRvGoods = null;
        target.mTvCartAmount = null;
        target.mFlCart = null;
        target.mTvMyOrder = null;
        target.mLlCourse = null;
        target.mLlGoods = null;

        // The anonymous listeners capture target, so removing them stops the views from holding
        // the activity through this binding.
        mTvMoreCourceView.setOnClickListener(null);
        mTvMoreCourceView = null;
        mTvMoreGoodsView.setOnClickListener(null);
        mTvMoreGoodsView = null;

        // The base binding's views are released last.
        super.unbind();
    }
}
